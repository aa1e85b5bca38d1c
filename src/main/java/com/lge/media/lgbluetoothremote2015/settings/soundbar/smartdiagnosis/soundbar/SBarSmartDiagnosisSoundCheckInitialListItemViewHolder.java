/*
 * Holds one row of the sound check list: the item name, its current state and its default state,
 * all bound from the row view by ButterKnife in the constructor.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.media.lgbluetoothremote2015.R;

public class SBarSmartDiagnosisSoundCheckInitialListItemViewHolder extends RecyclerView.ViewHolder {
  /**
   * The fields are public so the list adapter can set their text directly.
   */
  @BindView(R.id.txt_item_name)
  public TextView txtViewName;

  @BindView(R.id.txt_current_state)
  public TextView txtViewCurState;

  @BindView(R.id.txt_default_state)
  public TextView txtViewDefState;

  public SBarSmartDiagnosisSoundCheckInitialListItemViewHolder(View view) {
    super(view);

    ButterKnife.bind(this, view);
  }
}
