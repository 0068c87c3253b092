/*
 * Tool picker that drops repeated shows: lastShowTime records the last show, and hide resets it to
 * 0.
 */
package com.android.notes.tuya;

import com.android.notes.utils.LogUtils2;
import com.vivo.penengine.toolpicker.view.VivoToolPicker;

@Deprecated
public class NoteToolPicker extends VivoToolPicker {

    private long lastShowTime;

    protected NoteToolPicker() {
        super(null);
    }

    /**
     * 隐藏toolPicker
     */
    @Override
    public void hide() {
        // Nothing to do when the picker is not showing and the time is already reset.
        if(!isShowing()&&lastShowTime==0){
            return;
        }
        synchronized (NoteToolPicker.this){
            super.hide();
            //重置上次显示时间
            lastShowTime = 0;
        }
    }

    /**
     * 显示toolPicker，500ms内不重复显示
     */
    @Override
    public void show() {
        // A picker that is showing with a recorded time is left alone. When it is not showing, the
        // time is nonzero only if it closed without hide: shown at 1000 ms and asked again at 1300
        // ms, the second show is skipped.
        if(isShowing()){
            if(lastShowTime!=0){
                return;
            }
        }else if(System.currentTimeMillis()-lastShowTime<500){
            LogUtils2.info("NoteToolPicker", "show(), just show in 500ms");
            return;
        }
        synchronized (NoteToolPicker.this){
            super.show();
            //记录上次显示时间
            lastShowTime = System.currentTimeMillis();
        }
    }
}
