package com.calviza.beIN.ui.login.slider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calviza.beIN.R;
import com.squareup.picasso.Picasso;

/**
 * One page of the login screen's slider: the image at the given address, filling the page.
 */
public class PlaceholderFragment extends Fragment {

    private static final String ARG_ImageUrl = "image_url";

    public static PlaceholderFragment newInstance(String imageUrl) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ImageUrl, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider_image, container, false);
        ImageView imageView = view.findViewById(R.id.slider_image);
        String imageUrl = getArguments() != null ? getArguments().getString(ARG_ImageUrl) : null;
        // An empty address has no image to load; the page keeps its background.
        if (imageUrl != null && !imageUrl.trim().isEmpty())
            Picasso.get().load(imageUrl).into(imageView);
        return view;
    }
}
