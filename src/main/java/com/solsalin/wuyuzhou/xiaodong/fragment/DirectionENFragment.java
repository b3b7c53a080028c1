package com.solsalin.wuyuzhou.xiaodong.fragment;

import java.util.Map;

/** The English page of the directions. */
public class DirectionENFragment extends DirectionFragment {

    public static DirectionENFragment newInstance(Map<String, Object> map) {
        return withArguments(new DirectionENFragment(), map);
    }
}
