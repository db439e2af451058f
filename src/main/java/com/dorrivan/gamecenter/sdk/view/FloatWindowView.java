/*
 * Draggable floating button that opens FloatWindowActivity when tapped. The touch listener moves
 * the view by rewriting its margin layout params as the finger moves. On release it snaps the view
 * to the nearest screen edge through scrollTo, which animates one margin via the Wrapper setters.
 * A shared CountDownTimer dims the button two seconds after creation or after the last release,
 * and each new press restores full opacity. The isDrag flag returned from onTouch decides whether
 * a touch ends as a click or is consumed.
 */
package com.dorrivan.gamecenter.sdk.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorrivan.gamecenter.sdk.activity.FloatWindowActivity;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class FloatWindowView extends LinearLayout {

    private ImageButton floatImgBtn;
    //起始时间和结束时间
    private long startTime = 0;

    private long endTime = 0;

    /**
     * 为true时消费触摸事件，不触发点击
     */
    private boolean isDrag;
    /**
     * Display size in pixels, read once in the constructor and used as the bounds for edge
     * snapping; nothing updates it if the orientation later changes.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * 记录浮标当前的左边距
     */
    private int currentLeft;
    /**
     * 记录浮标当前的上边距
     */
    private int currentTop;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float currentX;
    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float currentY;

    /**
     * 自动隐藏的倒计时总时长
     */
    private final long millisInFuture = 2000;
    /**
     * 自动隐藏倒计时的频率
     */
    private final long countDownInterval = 2000;

    private String TAG="floatWindowView";

    /**
     * The parent must give this view MarginLayoutParams, because both the touch handler and
     * Wrapper cast getLayoutParams() to that type. The dim timer starts here, so a button that is
     * never touched fades after two seconds.
     */
    public FloatWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtil.getlayout("float_window"), this);
        floatImgBtn = (ImageButton) findViewById(ResourceUtil.getid("img_float_window"));
        floatImgBtn.setOnTouchListener(onTouchListener);
        floatImgBtn.setOnClickListener(onClickListener);

        DisplayMetrics dm = new DisplayMetrics();
        DybSdkMatrix.getActivty().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        touchUpTimer.start();

        Log.d(TAG,"screenWidth="+screenWidth+",screenHeight="+screenHeight);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), FloatWindowActivity.class);
            // NEW_TASK is set because the context may not be an activity, and Android requires
            // this flag to start an activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FloatWindowView.this.getContext().startActivity(intent);
        }
    };

    private OnTouchListener onTouchListener = new OnTouchListener() {


        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            int action = event.getAction();
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int fromLeft;
            int fromTop;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "action down");
                    isDrag = false;
                    startTime = System.currentTimeMillis();
                    currentX = event.getRawX();
                    currentY = event.getRawY();
                    //记录最初的边距值
                    currentLeft = lp.leftMargin;
                    currentTop = lp.topMargin;

                    floatImgBtn.setAlpha(1.0f);
                    touchUpTimer.cancel();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "action move");

                    isDrag = true;

                    // 移动的过程是把当前point设为起点，把现在的位置设为终点
                    currentLeft += event.getRawX() - currentX;
                    currentTop += event.getRawY() - currentY;

                    lp.leftMargin = currentLeft;
                    lp.topMargin = currentTop;
                    setLayoutParams(lp);

                    //重置手指位置在屏幕上的横纵坐标值
                    currentX = event.getRawX();
                    currentY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "action up");
                    endTime = System.currentTimeMillis();
                    // The drag decision is remade here from press duration alone. A press longer
                    // than 100 ms returns true and swallows the click, and a shorter one lets
                    // onClick run even if the finger moved.
                    isDrag = (endTime - startTime) > 0.1 * 1000;
                    touchUpTimer.start();
                    fromLeft = lp.leftMargin;
                    fromTop = lp.topMargin;
                    //浮标中心点坐标
                    float x = getLeft() + floatImgBtn.getWidth() / 2;
                    float y = getTop() + floatImgBtn.getHeight() / 2;


                    Log.d(TAG, "x=" + x + ",y=" + y);

                    // Each test finds which edge the centre is nearest by comparing it with the
                    // diagonals drawn from the screen corners. Portrait example at 1080x1920: a
                    // centre at x=100, y=900 gives y>x, x<540 and y<1820, so the button snaps left
                    // with leftMargin 0.
                    if (SdkUtil.isScreenOrientationLandscape(getContext())) {
                        // In landscape, the top and bottom snaps also require the centre to lie in
                        // the upper or lower half of the screen height.
                        if (y < x && y < screenWidth - x) {
                            if (y < screenHeight / 2) {
                                lp.topMargin = 0;
                                scrollTo("topMargin", fromTop, lp.topMargin);
                            }

                        }
                        if (y > x && y < screenHeight - x) {
                            lp.leftMargin = 0;
                            scrollTo("leftMargin", fromLeft, lp.leftMargin);
                        }
                        if (y > screenWidth - x && y < x - screenWidth + screenHeight) {
                            lp.leftMargin = screenWidth - floatImgBtn.getWidth();
                            scrollTo("leftMargin", fromLeft, lp.leftMargin);
                        }
                        if (y > screenHeight - x && y > x - screenWidth + screenHeight) {
                            if (y > screenHeight / 2) {
                                lp.topMargin = screenHeight - floatImgBtn.getHeight();
                                scrollTo("topMargin", fromTop, lp.topMargin);
                            }

                        }
                    } else {
                        if (y < x && y < screenWidth - x) {
                            lp.topMargin = 0;
                            scrollTo("topMargin", fromTop, lp.topMargin);
                        }
                        // In portrait, the side snaps also require the centre to lie in the left
                        // or right half of the width.
                        if (y > x && x < screenWidth / 2 && y < screenHeight - x) {
                            lp.leftMargin = 0;
                            scrollTo("leftMargin", fromLeft, lp.leftMargin);
                        }
                        if (y > screenWidth - x && x > screenWidth / 2 && y < x - screenWidth + screenHeight) {
                            lp.leftMargin = screenWidth - floatImgBtn.getWidth();
                            scrollTo("leftMargin", fromLeft, lp.leftMargin);
                        }
                        if (y > screenHeight - x && y > x - screenWidth + screenHeight) {
                            lp.topMargin = screenHeight - floatImgBtn.getHeight();
                            scrollTo("topMargin", fromTop, lp.topMargin);
                        }
                    }

                    break;
            }
            // True consumes the event so the click listener does not fire; false leaves the event
            // to the button's default handling, which can deliver a click.
            return isDrag;
        }

    };

    /**
     * 滚动动画
     */
    private void scrollTo(String propertyName, int... values) {
        ObjectAnimator marginChange = ObjectAnimator.ofInt(new Wrapper(FloatWindowView.this), propertyName, values);
        marginChange.setDuration(500);
        marginChange.start();
    }

    /**
     * 自动隐藏浮标定时器
     */
    private CountDownTimer touchUpTimer = new CountDownTimer(millisInFuture, countDownInterval) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            floatImgBtn.setAlpha(0.5f);
        }
    };


    /**
     * Exposes leftMargin and topMargin as getter/setter pairs for ObjectAnimator. Each setter
     * writes the shared layout params and calls requestLayout so the new margin is applied.
     */
    private class Wrapper {
        private ViewGroup mTarget;

        public Wrapper(ViewGroup target) {
            mTarget = target;
        }

        public int getLeftMargin() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTarget.getLayoutParams();
            return lp.leftMargin;
        }

        public void setLeftMargin(int leftMargin) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTarget.getLayoutParams();
            lp.leftMargin = leftMargin;
            mTarget.requestLayout();
        }

        public int getTopMargin() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTarget.getLayoutParams();
            return lp.topMargin;
        }

        public void setTopMargin(int topMargin) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTarget.getLayoutParams();
            lp.topMargin = topMargin;
            mTarget.requestLayout();
        }
    }
}
