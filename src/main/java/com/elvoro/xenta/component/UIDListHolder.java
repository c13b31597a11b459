package com.elvoro.xenta.component;

import android.widget.TextView;

/**
 * Views of one row in BasePorgressUIDListAdapter: the "UID" tag and the UID itself.
 */
class UIDListHolder {
	TextView UIDTag;
	AlwaysMarqueeTextView UIDTextView;
}
