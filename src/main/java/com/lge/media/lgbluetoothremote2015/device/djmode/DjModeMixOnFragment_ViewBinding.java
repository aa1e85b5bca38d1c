/*
 * Connects a DjModeMixOnFragment to the views of its inflated layout and sends their clicks to the
 * fragment's handler methods, following ButterKnife's Unbinder contract. The constructor looks up
 * each required view in source by id. Where the fragment field has a narrower type, it casts the
 * view, then stores it on the target. For clickable views it installs a DebouncingOnClickListener
 * that casts the clicked view to the handler's parameter type before calling the handler. Each
 * view that gets a listener is also kept in a private field here so unbind can detach that
 * listener later. The constructor runs first; unbind then nulls the fragment's view fields,
 * removes the listeners and may succeed only once.
 */
package com.lge.media.lgbluetoothremote2015.device.djmode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class DjModeMixOnFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which treats null as the sign that bindings were
   * already cleared.
   */
  private DjModeMixOnFragment target;

  /**
   * Each of these fifteen fields keeps a view that received a click listener so unbind can detach
   * it. Two of them, the left info layout and the close FX pad button, have no matching field on
   * the fragment.
   */
  private View rightInfoView;
  private View cueSetLeftView;
  private View cueMoveLeftView;
  private View cueSetRightView;
  private View cueMoveRightView;
  private View realDjView;
  private View soundFxView;
  private View fxPadSixPad1View;
  private View fxPadSixPad2View;
  private View fxPadSixPad3View;
  private View fxPadSixPad4View;
  private View fxPadSixPad5View;
  private View fxPadSixPad6View;
  private View leftInfoLayoutView;
  private View closeFxPadView;

  /**
   * source must contain every id looked up below. findRequiredView reports a missing id using the
   * field or method named in its description string, so a layout lacking any of these ids fails
   * the whole binding here.
   */
  public DjModeMixOnFragment_ViewBinding(final DjModeMixOnFragment target, View source) {
    this.target = target;

    target.layoutTop = Utils.findRequiredView(source, R.id.layout_top, "field 'layoutTop'");
    target.layoutMiddleBottom = Utils.findRequiredView(source, R.id.layout_middle_bottom, "field 'layoutMiddleBottom'");
    // Reused for each view that is both stored and clicked, so the same object goes into the
    // fragment field and into this class's own field.
    View view;
    // The right info layout is stored on the fragment as a plain View, but its handler takes a
    // ViewGroup, so castParam rejects it at click time if the found view is not a ViewGroup.
    view = Utils.findRequiredView(source, R.id.dj_mix_on_right_info_layout, "field 'layoutRightInfo' and method 'onClickRightInfoLayout'");
    target.layoutRightInfo = view;
    rightInfoView = view;
    // The debouncing listener filters rapid repeated clicks before doClick runs. The anonymous
    // class calls through the constructor's final target parameter, not the this.target field.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickRightInfoLayout(Utils.<ViewGroup>castParam(clickedView, "doClick", 0, "onClickRightInfoLayout", 0));
      }
    });
    target.layoutCue = Utils.findRequiredView(source, R.id.layout_cue, "field 'layoutCue'");
    // Left and right cue set buttons both call onClickCueSet, and the argument is what tells the
    // sides apart. For example, a tap on btn_cue_set_right passes the same object stored in
    // btnCueSetRight.
    view = Utils.findRequiredView(source, R.id.btn_cue_set_left, "field 'btnCueSetLeft' and method 'onClickCueSet'");
    // castView checks the found view against ImageButton, so a layout that uses another widget
    // type for this id fails during binding rather than at first use.
    target.btnCueSetLeft = Utils.castView(view, R.id.btn_cue_set_left, "field 'btnCueSetLeft'", ImageButton.class);
    cueSetLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickCueSet(Utils.<ImageButton>castParam(clickedView, "doClick", 0, "onClickCueSet", 0));
      }
    });
    // The cue move buttons pair up the same way: both sides share onClickCueMove and pass their
    // own ImageButton.
    view = Utils.findRequiredView(source, R.id.btn_cue_move_left, "field 'btnCueMoveLeft' and method 'onClickCueMove'");
    target.btnCueMoveLeft = Utils.castView(view, R.id.btn_cue_move_left, "field 'btnCueMoveLeft'", ImageButton.class);
    cueMoveLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickCueMove(Utils.<ImageButton>castParam(clickedView, "doClick", 0, "onClickCueMove", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cue_set_right, "field 'btnCueSetRight' and method 'onClickCueSet'");
    target.btnCueSetRight = Utils.castView(view, R.id.btn_cue_set_right, "field 'btnCueSetRight'", ImageButton.class);
    cueSetRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickCueSet(Utils.<ImageButton>castParam(clickedView, "doClick", 0, "onClickCueSet", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cue_move_right, "field 'btnCueMoveRight' and method 'onClickCueMove'");
    target.btnCueMoveRight = Utils.castView(view, R.id.btn_cue_move_right, "field 'btnCueMoveRight'", ImageButton.class);
    cueMoveRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickCueMove(Utils.<ImageButton>castParam(clickedView, "doClick", 0, "onClickCueMove", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_real_dj, "field 'btnRealDJ' and method 'onClickRealDJ'");
    target.btnRealDJ = Utils.castView(view, R.id.btn_real_dj, "field 'btnRealDJ'", Button.class);
    realDjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickRealDJ(Utils.<Button>castParam(clickedView, "doClick", 0, "onClickRealDJ", 0));
      }
    });
    target.layoutSoundFxBtn = Utils.findRequiredView(source, R.id.layout_sound_fx_btn, "field 'layoutSoundFxBtn'");
    // The sound FX button opens the FX pad; the matching close button is bound near the end, with
    // a listener but no fragment field.
    view = Utils.findRequiredView(source, R.id.btn_sound_fx, "field 'btnSoundFx' and method 'onClickOpenFxPad'");
    target.btnSoundFx = Utils.castView(view, R.id.btn_sound_fx, "field 'btnSoundFx'", Button.class);
    soundFxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickOpenFxPad(Utils.<Button>castParam(clickedView, "doClick", 0, "onClickOpenFxPad", 0));
      }
    });
    // findRequiredViewAsType does lookup and cast in one step for views that only need a field and
    // no listener.
    target.txtViewSoundFxTitle = Utils.findRequiredViewAsType(source, R.id.txt_sound_fx_title, "field 'txtViewSoundFxTitle'", TextView.class);
    target.layoutSoundFx = Utils.findRequiredView(source, R.id.layout_sound_fx, "field 'layoutSoundFx'");
    target.viewLeftTempoDummy = Utils.findRequiredView(source, R.id.view_left_tempo_dummy, "field 'viewLeftTempoDummy'");
    target.viewRightTempoDummy = Utils.findRequiredView(source, R.id.view_right_tempo_dummy, "field 'viewRightTempoDummy'");
    target.txtViewSoundFxName = Utils.findRequiredViewAsType(source, R.id.txt_fx_name, "field 'txtViewSoundFxName'", TextView.class);
    target.seekBarSoundFx = Utils.findRequiredViewAsType(source, R.id.seekbar_fx_pad, "field 'seekBarSoundFx'", SeekBar.class);
    target.txtViewSoundFxValue = Utils.findRequiredViewAsType(source, R.id.txt_fx_value, "field 'txtViewSoundFxValue'", TextView.class);
    // All six FX pad buttons share onClickFxPad and each passes its own Button; for example, pad 3
    // passes the object also stored in btnFxPadSixPad3. Each pad is kept in its own field so
    // unbind can clear all six listeners.
    view = Utils.findRequiredView(source, R.id.btn_fx_pad_sixpad_1, "field 'btnFxPadSixPad1' and method 'onClickFxPad'");
    target.btnFxPadSixPad1 = Utils.castView(view, R.id.btn_fx_pad_sixpad_1, "field 'btnFxPadSixPad1'", Button.class);
    fxPadSixPad1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFxPad(Utils.<Button>castParam(clickedView, "doClick", 0, "onClickFxPad", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fx_pad_sixpad_2, "field 'btnFxPadSixPad2' and method 'onClickFxPad'");
    target.btnFxPadSixPad2 = Utils.castView(view, R.id.btn_fx_pad_sixpad_2, "field 'btnFxPadSixPad2'", Button.class);
    fxPadSixPad2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFxPad(Utils.<Button>castParam(clickedView, "doClick", 0, "onClickFxPad", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fx_pad_sixpad_3, "field 'btnFxPadSixPad3' and method 'onClickFxPad'");
    target.btnFxPadSixPad3 = Utils.castView(view, R.id.btn_fx_pad_sixpad_3, "field 'btnFxPadSixPad3'", Button.class);
    fxPadSixPad3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFxPad(Utils.<Button>castParam(clickedView, "doClick", 0, "onClickFxPad", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fx_pad_sixpad_4, "field 'btnFxPadSixPad4' and method 'onClickFxPad'");
    target.btnFxPadSixPad4 = Utils.castView(view, R.id.btn_fx_pad_sixpad_4, "field 'btnFxPadSixPad4'", Button.class);
    fxPadSixPad4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFxPad(Utils.<Button>castParam(clickedView, "doClick", 0, "onClickFxPad", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fx_pad_sixpad_5, "field 'btnFxPadSixPad5' and method 'onClickFxPad'");
    target.btnFxPadSixPad5 = Utils.castView(view, R.id.btn_fx_pad_sixpad_5, "field 'btnFxPadSixPad5'", Button.class);
    fxPadSixPad5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFxPad(Utils.<Button>castParam(clickedView, "doClick", 0, "onClickFxPad", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fx_pad_sixpad_6, "field 'btnFxPadSixPad6' and method 'onClickFxPad'");
    target.btnFxPadSixPad6 = Utils.castView(view, R.id.btn_fx_pad_sixpad_6, "field 'btnFxPadSixPad6'", Button.class);
    fxPadSixPad6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFxPad(Utils.<Button>castParam(clickedView, "doClick", 0, "onClickFxPad", 0));
      }
    });
    // From here through layoutFxPadState the views are only stored with no listeners, so unbind
    // just nulls them on the fragment.
    target.imgViewLeftScratchFxBg = Utils.findRequiredViewAsType(source, R.id.dj_mix_on_left_scratch_fx_bg, "field 'imgViewLeftScratchFxBg'", ImageView.class);
    target.imgViewRightScratchFxBg = Utils.findRequiredViewAsType(source, R.id.dj_mix_on_right_scratch_fx_bg, "field 'imgViewRightScratchFxBg'", ImageView.class);
    target.crossFadeLeftBar = Utils.findRequiredView(source, R.id.dj_mix_on_crossfade_left_bar, "field 'crossFadeLeftBar'");
    target.crossFadeCenterBar = Utils.findRequiredView(source, R.id.dj_mix_on_crossfade_center_bar, "field 'crossFadeCenterBar'");
    target.crossFadeRightBar = Utils.findRequiredView(source, R.id.dj_mix_on_crossfade_right_bar, "field 'crossFadeRightBar'");
    target.layoutFxPadState = Utils.findRequiredView(source, R.id.layout_fx_pad_state, "field 'layoutFxPadState'");
    // This view and the close FX pad button get listeners only. Their descriptions name just the
    // method because the fragment has no field for them.
    view = Utils.findRequiredView(source, R.id.dj_mix_on_left_info_layout, "method 'onClickLeftInfoLayout'");
    leftInfoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLeftInfoLayout(Utils.<ViewGroup>castParam(clickedView, "doClick", 0, "onClickLeftInfoLayout", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_fx_pad, "method 'onClickCloseFxPad'");
    closeFxPadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickCloseFxPad(Utils.<ImageButton>castParam(clickedView, "doClick", 0, "onClickCloseFxPad", 0));
      }
    });
  }

  @Override
  public void unbind() {
    DjModeMixOnFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to every bound view, the same fields the constructor filled,
    // so those views are no longer reached through the fragment after unbinding.
    target.layoutTop = null;
    target.layoutMiddleBottom = null;
    target.layoutRightInfo = null;
    target.layoutCue = null;
    target.btnCueSetLeft = null;
    target.btnCueMoveLeft = null;
    target.btnCueSetRight = null;
    target.btnCueMoveRight = null;
    target.btnRealDJ = null;
    target.layoutSoundFxBtn = null;
    target.btnSoundFx = null;
    target.txtViewSoundFxTitle = null;
    target.layoutSoundFx = null;
    target.viewLeftTempoDummy = null;
    target.viewRightTempoDummy = null;
    target.txtViewSoundFxName = null;
    target.seekBarSoundFx = null;
    target.txtViewSoundFxValue = null;
    target.btnFxPadSixPad1 = null;
    target.btnFxPadSixPad2 = null;
    target.btnFxPadSixPad3 = null;
    target.btnFxPadSixPad4 = null;
    target.btnFxPadSixPad5 = null;
    target.btnFxPadSixPad6 = null;
    target.imgViewLeftScratchFxBg = null;
    target.imgViewRightScratchFxBg = null;
    target.crossFadeLeftBar = null;
    target.crossFadeCenterBar = null;
    target.crossFadeRightBar = null;
    target.layoutFxPadState = null;

    // Each listener captured the fragment, so the listener is removed from its view before this
    // class lets go of the view. These fifteen pairs match one to one the views that got listeners
    // in the constructor.
    rightInfoView.setOnClickListener(null);
    rightInfoView = null;
    cueSetLeftView.setOnClickListener(null);
    cueSetLeftView = null;
    cueMoveLeftView.setOnClickListener(null);
    cueMoveLeftView = null;
    cueSetRightView.setOnClickListener(null);
    cueSetRightView = null;
    cueMoveRightView.setOnClickListener(null);
    cueMoveRightView = null;
    realDjView.setOnClickListener(null);
    realDjView = null;
    soundFxView.setOnClickListener(null);
    soundFxView = null;
    fxPadSixPad1View.setOnClickListener(null);
    fxPadSixPad1View = null;
    fxPadSixPad2View.setOnClickListener(null);
    fxPadSixPad2View = null;
    fxPadSixPad3View.setOnClickListener(null);
    fxPadSixPad3View = null;
    fxPadSixPad4View.setOnClickListener(null);
    fxPadSixPad4View = null;
    fxPadSixPad5View.setOnClickListener(null);
    fxPadSixPad5View = null;
    fxPadSixPad6View.setOnClickListener(null);
    fxPadSixPad6View = null;
    // These last two views have no fragment field, so this class's fields are the only place shown
    // from which their listeners can be removed.
    leftInfoLayoutView.setOnClickListener(null);
    leftInfoLayoutView = null;
    closeFxPadView.setOnClickListener(null);
    closeFxPadView = null;
  }
}
