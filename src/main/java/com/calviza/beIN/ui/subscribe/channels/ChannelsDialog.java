/*
 * Shows a package's channels in a dialog. newInstance stores the list in the arguments, and
 * onCreateView reads it back and gives it to a private adapter laid out three per row. onStart
 * stretches the window to the full screen width. Each cell shows the channel's name and loads its
 * logo with Picasso.
 */
package com.calviza.beIN.ui.subscribe.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The channels of a package: each one's logo (loaded from its address) and name, three to a row.
 */
public class ChannelsDialog extends DialogFragment {
    private static final String ARG_Channels = "channels";

    public static ChannelsDialog newInstance(ArrayList<ChannelIcon> channels) {
        ChannelsDialog dialog = new ChannelsDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_Channels, channels);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_channels, container, false);
        // Missing arguments or a missing list become an empty list, so the adapter never gets
        // null.
        ArrayList<ChannelIcon> channels = getArguments() != null ? getArguments().getParcelableArrayList(ARG_Channels) : null;
        RecyclerView list = view.findViewById(R.id.channels_list);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        list.setAdapter(new ChannelAdapter(channels != null ? channels : new ArrayList<>()));
        view.findViewById(R.id.close_btn).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window are both checked for null before the window is set to full
        // width, with its height following its content.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Keeps the given list itself, and its size is the item count.
     */
    private static class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
        private final ArrayList<ChannelIcon> channels;

        ChannelAdapter(ArrayList<ChannelIcon> channels) {
            this.channels = channels;
        }

        @NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_channel_icon, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
            ChannelIcon channel = channels.get(position);
            holder.title.setText(channel.getChannelName());
            String imageUrl = channel.getImageUrl();
            // A null or blank address clears the image, so a recycled cell does not keep the
            // previous channel's logo.
            if (imageUrl != null && !imageUrl.trim().isEmpty())
                Picasso.get().load(imageUrl).into(holder.img);
            else
                holder.img.setImageDrawable(null);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        static class ChannelViewHolder extends RecyclerView.ViewHolder {
            /**
             * Looked up once per cell from the ids channel_img and title in the inflated row.
             */
            final ImageView img;
            final TextView title;

            ChannelViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.channel_img);
                title = itemView.findViewById(R.id.title);
            }
        }
    }
}
