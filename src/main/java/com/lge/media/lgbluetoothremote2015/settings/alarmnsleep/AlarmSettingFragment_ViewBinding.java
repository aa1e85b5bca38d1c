/*
 * Binds the alarm-setting fragment's layout views to its fields and routes touch and click events
 * on them to the fragment's handler methods. The constructor looks up every view by id, assigns it
 * to the fragment, and attaches a listener where one is needed. Each view that gets a listener is
 * also kept in a private field here. unbind() then clears the fragment's fields and detaches those
 * listeners. Both steps work on the same fragment reference, so the binding is meant to run once
 * per inflated view tree and be unbound at most once.
 */
package com.lge.media.lgbluetoothremote2015.settings.alarmnsleep;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class AlarmSettingFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; it is non-null from construction until unbind() clears it, and a null
   * value is how a second unbind() call is detected.
   */
  private AlarmSettingFragment target;

  /**
   * Each view that gets a listener is cached so unbind() can detach it; the six arrow buttons and
   * the two dialog buttons are stored only here, never on the fragment.
   */
  private View viewLayoutAmPm;

  private View viewLayoutHour;

  private View viewLayoutMinute;

  private View viewSoundLayout;

  private View viewAmPmBefore;

  private View viewAmPmAfter;

  private View viewHourBefore;

  private View viewHourAfter;

  private View viewMinuteBefore;

  private View viewMinuteAfter;

  private View viewCancel;

  private View viewOk;

  /**
   * The touch listeners below hand events straight to the fragment and never call performClick,
   * which is the pattern this lint check flags.
   */
  @SuppressLint("ClickableViewAccessibility")
  public AlarmSettingFragment_ViewBinding(final AlarmSettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming this description when the id is
    // absent from the layout, so a layout missing any of these ids fails during construction
    // rather than later.
    view = Utils.findRequiredView(source, R.id.layout_am_pm, "field 'layoutAMPM' and method 'onTouchAmPm'");
    target.layoutAMPM = view;
    viewLayoutAmPm = view;
    // Returns whatever the fragment's handler returns; true consumes the gesture, so the layout's
    // own touch handling does not run for that event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchAmPm(v, event);
      }
    });
    target.txtViewBeforeAMPM = Utils.findRequiredViewAsType(source, R.id.txt_before_am_pm, "field 'txtViewBeforeAMPM'", TextView.class);
    target.txtViewAfterAMPM = Utils.findRequiredViewAsType(source, R.id.txt_after_am_pm, "field 'txtViewAfterAMPM'", TextView.class);
    target.txtViewSelectedAMPM = Utils.findRequiredViewAsType(source, R.id.txt_selected_am_pm, "field 'txtViewSelectedAMPM'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_hour, "field 'layoutHour' and method 'onTouchHour'");
    target.layoutHour = view;
    viewLayoutHour = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchHour(v, event);
      }
    });
    target.txtViewBeforeHour = Utils.findRequiredViewAsType(source, R.id.txt_before_hour, "field 'txtViewBeforeHour'", TextView.class);
    target.txtViewAfterHour = Utils.findRequiredViewAsType(source, R.id.txt_after_hour, "field 'txtViewAfterHour'", TextView.class);
    target.txtViewSelectedHour = Utils.findRequiredViewAsType(source, R.id.txt_selected_hour, "field 'txtViewSelectedHour'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_minute, "field 'layoutMinute' and method 'onTouchMinute'");
    target.layoutMinute = view;
    viewLayoutMinute = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchMinute(v, event);
      }
    });
    target.txtViewBeforeMinute = Utils.findRequiredViewAsType(source, R.id.txt_before_minute, "field 'txtViewBeforeMinute'", TextView.class);
    target.txtViewAfterMinute = Utils.findRequiredViewAsType(source, R.id.txt_after_minute, "field 'txtViewAfterMinute'", TextView.class);
    target.txtViewSelectedMinute = Utils.findRequiredViewAsType(source, R.id.txt_selected_minute, "field 'txtViewSelectedMinute'", TextView.class);
    // The view with the generic id progressbar is cast to SeekBar; findRequiredViewAsType throws
    // if the layout defines a different widget type under that id.
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'volumeSeekBar'", SeekBar.class);
    target.txtViewSoundSelect = Utils.findRequiredViewAsType(source, R.id.music_text, "field 'txtViewSoundSelect'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sound_layout, "field 'layoutSoundSelect' and method 'onClickMusicSelect'");
    target.layoutSoundSelect = view;
    viewSoundLayout = view;
    // Click listeners use DebouncingOnClickListener, which drops a second click arriving before
    // the first has been handled, so a quick double tap does not run onClickMusicSelect twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMusicSelect();
      }
    });
    // These buttons are bound for their click method only, so the fragment holds no reference to
    // them and the private field is the only handle unbind() has.
    view = Utils.findRequiredView(source, R.id.btn_am_pm_before, "method 'onClickAMPMBefore'");
    viewAmPmBefore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAMPMBefore();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_am_pm_after, "method 'onClickAMPMAfter'");
    viewAmPmAfter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAMPMAfter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hour_before, "method 'onClickHourBefore'");
    viewHourBefore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHourBefore();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hour_after, "method 'onClickHourAfter'");
    viewHourAfter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHourAfter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_minute_before, "method 'onClickMinuteBefore'");
    viewMinuteBefore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMinuteBefore();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_minute_after, "method 'onClickMinuteAfter'");
    viewMinuteAfter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMinuteAfter();
      }
    });
    // The framework id button1 is wired to onClickCancel and button2 to onClickOK; swapping the
    // ids in the layout swaps the actions.
    view = Utils.findRequiredView(source, android.R.id.button1, "method 'onClickCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, android.R.id.button2, "method 'onClickOK'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOK();
      }
    });
  }

  @Override
  public void unbind() {
    // The fragment is read into a local and the field cleared before any other work, so a repeated
    // call throws the exception instead of nulling fields twice.
    AlarmSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields lets the old view tree be collected after unbinding, even
    // though the fragment itself stays alive.
    target.layoutAMPM = null;
    target.txtViewBeforeAMPM = null;
    target.txtViewAfterAMPM = null;
    target.txtViewSelectedAMPM = null;
    target.layoutHour = null;
    target.txtViewBeforeHour = null;
    target.txtViewAfterHour = null;
    target.txtViewSelectedHour = null;
    target.layoutMinute = null;
    target.txtViewBeforeMinute = null;
    target.txtViewAfterMinute = null;
    target.txtViewSelectedMinute = null;
    target.volumeSeekBar = null;
    target.txtViewSoundSelect = null;
    target.layoutSoundSelect = null;

    // Each listener captures the fragment, so detaching it stops the views from calling into a
    // fragment that has been unbound.
    viewLayoutAmPm.setOnTouchListener(null);
    viewLayoutAmPm = null;
    viewLayoutHour.setOnTouchListener(null);
    viewLayoutHour = null;
    viewLayoutMinute.setOnTouchListener(null);
    viewLayoutMinute = null;
    viewSoundLayout.setOnClickListener(null);
    viewSoundLayout = null;
    viewAmPmBefore.setOnClickListener(null);
    viewAmPmBefore = null;
    viewAmPmAfter.setOnClickListener(null);
    viewAmPmAfter = null;
    viewHourBefore.setOnClickListener(null);
    viewHourBefore = null;
    viewHourAfter.setOnClickListener(null);
    viewHourAfter = null;
    viewMinuteBefore.setOnClickListener(null);
    viewMinuteBefore = null;
    viewMinuteAfter.setOnClickListener(null);
    viewMinuteAfter = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
  }
}
