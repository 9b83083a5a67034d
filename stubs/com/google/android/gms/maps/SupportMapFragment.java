// Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment): a
// support-library fragment whose view is a MapView, for maps declared as a fragment in a layout.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(getActivity());
    }
}
