/*
 * Holds two arrays of drawable resource ids, one for a left column and one for a right column of
 * an information stream, plus one height per side. It parses nothing.
 */
package com.ralrebex.szxb.model;

import com.ralrebex.szxb.R;

import java.io.Serializable;

public class InfomationStreamModel implements Serializable {
    private static final long serialVersionUID = -9006836681353666179L;

    /**
     * Both arrays have 15 entries, and the last entry is 0 rather than a resource id. They are
     * instance field initializers, so each model gets its own arrays that can be changed without
     * affecting other instances.
     */
    public int[] drawableTVColumnInfoListLeft = { R.drawable.bg_tag_b2, R.drawable.bg_tag_s3, R.drawable.bg_tag_b5,
            R.drawable.bg_tag_s2, R.drawable.bg_tag_b1, R.drawable.bg_tag_s4, R.drawable.bg_tag_s5,
            R.drawable.bg_tag_b3, R.drawable.bg_tag_s6, R.drawable.bg_tag_b1, R.drawable.bg_tag_b2,
            R.drawable.bg_tag_s4, R.drawable.bg_tag_b5, R.drawable.bg_tag_s1, 0 };
    public int[] drawableTVColumnInfoListRight = { R.drawable.bg_tag_b1, R.drawable.bg_tag_s4, R.drawable.bg_tag_s1,
            R.drawable.bg_tag_b6, R.drawable.bg_tag_s3, R.drawable.bg_tag_b1, R.drawable.bg_tag_s2,
            R.drawable.bg_tag_s1, R.drawable.bg_tag_b4, R.drawable.bg_tag_s5, R.drawable.bg_tag_s3,
            R.drawable.bg_tag_b1, R.drawable.bg_tag_s2, R.drawable.bg_tag_b3, 0 };
    /**
     * No initializer, so both heights start at 0.
     */
    public int infoHeightLeft;
    public int infoHeightRight;

}
