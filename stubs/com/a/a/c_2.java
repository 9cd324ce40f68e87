package com.a.a;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Stand-in name for Glide's image loading chain: c_2.a(activity).a(url).a(imageView); hands on to Glide. */
public class c_2 {
    private final RequestManager manager;
    private DrawableTypeRequest<String> request;

    private c_2(RequestManager manager) {
        this.manager = manager;
    }

    public static c_2 a(Activity activity) {
        return new c_2(Glide.with(activity));
    }

    public c_2 a(String url) {
        request = manager.load(url);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
