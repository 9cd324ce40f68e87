/*
 * Wraps the private shared-preferences file PRX, which holds a point value, an intro-seen flag,
 * and the banner image URL and link that push messages save and ProxyAdapter reads. Each instance
 * keeps one editor, and every save method commits synchronously before it returns. When a key is
 * absent, the getters return defaults: 5 points, false, and empty strings. An empty banner means
 * ProxyAdapter shows no banner row.
 */
package com.priredor.priredor.System;

import android.content.Context;
import android.content.SharedPreferences;

public class ProxyPreferences {
    private static String TAG = "e";


    Context context;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;
    public ProxyPreferences(Context context){
        this.context = context;
        sharedPrefs = this.context.getSharedPreferences("PRX", mode);
        editor=sharedPrefs.edit();
    }

    public void savePoint(int point){
        editor.putInt("point",point);
        editor.commit();
    }

    public void saveBanner(String banner){
        editor.putString("banner",banner);
        editor.commit();
    }
    public void setIntroSeen(boolean isIntroSeen){
        editor.putBoolean("introseen",isIntroSeen);
        editor.commit();
    }
    public  boolean isIntroSeen(){
        return  sharedPrefs.getBoolean("introseen",false);
    }

    public  String getBanner(){
        return sharedPrefs.getString("banner","");
    }
    
    public void saveLink(String link){
        editor.putString("link",link);
        editor.commit();
    }
    public String getLink(){
        return sharedPrefs.getString("link","");
    }
    public int getPoint(){
        return sharedPrefs.getInt("point",5);
    }
}
