package com.nex3z.notificationbadge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in for the NotificationBadge view: shows the text or number it is given on the background it is given. */
public class NotificationBadge extends TextView {
    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Zero still shows, unlike the library.
     */
    public void setNumber(int number) {
        setText(String.valueOf(number));
    }

    public void setBadgeBackgroundDrawable(Drawable drawable) {
        setBackground(drawable);
    }
}
