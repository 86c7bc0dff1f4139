/*
 * Holds the now and next titles and times of one list row; RowTextUpdater reads it from the row
 * layout's tag.
 */
package com.landadex.lanetott_2;

import android.widget.TextView;

final class RowHolder {
	TextView nowTitle;
	TextView nextTitle;
	TextView nowTime;
	TextView nextTime;
}
