package com.b.a.a;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;

/** Stand-in name for ShowcaseView (the tutorial overlay); hands on to the real library. */
public class l {
    private final ShowcaseView view;

    l(ShowcaseView view) {
        this.view = view;
    }

    /** Hides the overlay. */
    public void b() {
        view.hide();
    }

    public void setButtonPosition(RelativeLayout.LayoutParams params) {
        view.setButtonPosition(params);
    }

    /** Stand-in name for ShowcaseView.Builder. */
    public static class a_2 {
        private final ShowcaseView.Builder builder;

        public a_2(Activity activity) {
            builder = new ShowcaseView.Builder(activity);
        }

        /** Material-style showcase. */
        public a_2 b() {
            builder.withMaterialShowcase();
            return this;
        }

        public a_2 a(Target target) {
            builder.setTarget(target);
            return this;
        }

        /** Title. */
        public a_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Detail text. */
        public a_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public a_2 a(int style) {
            builder.setStyle(style);
            return this;
        }

        /** The overlay's button. */
        public a_2 a(View.OnClickListener listener) {
            builder.setOnClickListener(listener);
            return this;
        }

        public l a() {
            return new l(builder.build());
        }
    }
}
