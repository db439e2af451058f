/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.dorrivan.gamecenter.sdk.httptask;

public class DybGameFeedbackTask {
}
