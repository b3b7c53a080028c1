/*
 * Builds direction pages that pick their text from a string argument set at creation.
 */
package com.solsalin.wuyuzhou.xiaodong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsalin.wuyuzhou.xiaodong.R;

import java.util.Map;

/** A page of the directions, in the language its "viewpager_arg" names: "cn" or "en". */
public class DirectionFragment extends Fragment {

    public static DirectionFragment newInstance(Map<String, Object> map) {
        return withArguments(new DirectionFragment(), map);
    }

    /**
     * Generic so each subclass's factory gets its own type back; the map value must be a String or
     * the cast throws, and a missing key stores null.
     */
    static <T extends DirectionFragment> T withArguments(T fragment, Map<String, Object> map) {
        Bundle args = new Bundle();
        args.putString("viewpager_arg", (String) map.get("viewpager_arg"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_direction, container, false);
        // Only an exact "en" gives English; null or any other value shows the Chinese text.
        boolean en = "en".equals(getArguments().getString("viewpager_arg"));
        ((TextView) view.findViewById(R.id.direction_text)).setText(en ? R.string.direction_en : R.string.direction_cn);
        return view;
    }
}
