package co.jp.brisarix.library.notification.dialog;

import java.util.ArrayList;

/**
 * Settings that ListAdapter hands to every row of a list.
 */
public class ListWholeSetting {
	/** Text scale of the rows (DisplayUtil.getScaledPixels) */
	public float scale = 1.0f;
	/** Whether long texts are cut with an ellipsis */
	public boolean isEllipsize = false;
	/** Positions of the rows that can't be tapped */
	public ArrayList<Integer> disableList = null;
	/** Icon resource id for each row, or null */
	public int[] iconList = null;
}
