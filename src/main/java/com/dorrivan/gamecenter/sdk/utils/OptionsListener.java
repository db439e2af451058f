/*
 * Item callbacks for delete and click, each receiving the item's index.
 */
package com.dorrivan.gamecenter.sdk.utils;

public interface OptionsListener {
	void onDeleteItem(int index);
	void onClickItem(int index);
}
