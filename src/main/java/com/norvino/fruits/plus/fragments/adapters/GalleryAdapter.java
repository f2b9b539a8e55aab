/*
 * Shows a list of File models as a RecyclerView of images, one row per file, each inflated from
 * holder_gallery_image. The RecyclerView callbacks onCreateViewHolder and onBindViewHolder only
 * forward to createHolder and bindHolder. bindHolder sets the image with ImageLoader and wires a
 * click on it. That click hands the whole list and the tapped position to ImageViewActivity
 * through its static fields, then starts that activity from the application's current activity.
 */
package com.norvino.fruits.plus.fragments.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.ImageViewActivity;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.File;
import com.norvino.fruits.plus.utils.ImageLoader;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {

    List<File> files;

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public GalleryViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place this adapter creates holders, and
        // it always returns a GalleryViewHolder.
        GalleryViewHolder vh = (GalleryViewHolder) holder;
        bindHolder(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    GalleryAdapter(List<File> files) {
        this.files = files;
    }

    public GalleryViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_gallery_image, parent, false);

        return new GalleryViewHolder(v);
    }

    public void bindHolder(GalleryViewHolder holder, int position) {
        File file = files.get(position);

        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.gallery_image);
        imageView.setImageDrawable(ImageLoader.loadFileDrawable(file));

        // The click handler captures the holder, not the bound position, so the position is looked
        // up only when the user taps.
        imageView.setOnClickListener(view -> {
            openImage(holder, view);
        });
    }

    /**
     * The intent carries no extras, so the list and position reach ImageViewActivity only through
     * these static fields. They must be assigned before startActivity. getAdapterPosition gives
     * the row's current index, which accounts for items moved after binding.
     */
    private void openImage(GalleryViewHolder holder, View view) {
        ImageViewActivity.images = files;
        ImageViewActivity.startPosition = holder.getAdapterPosition();
        Intent i = new Intent(view.getContext(), ImageViewActivity.class);

        Context activity = AppQurApplication.getCurrentActivity();
        activity.startActivity(i);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
