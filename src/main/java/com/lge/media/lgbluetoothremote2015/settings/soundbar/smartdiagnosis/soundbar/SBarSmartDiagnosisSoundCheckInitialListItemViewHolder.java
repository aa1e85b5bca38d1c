package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Holds the name, current-state and default-state texts of one sound-check row. The fields are
 * bound once here and reused when the row is recycled.
 */
public class SBarSmartDiagnosisSoundCheckInitialListItemViewHolder extends RecyclerView.ViewHolder {
  @BindView
  public TextView txtViewName;

  @BindView
  public TextView txtViewCurState;

  @BindView
  public TextView txtViewDefState;

  public SBarSmartDiagnosisSoundCheckInitialListItemViewHolder(View view) {
    super(view);

    ButterKnife.bind(this, view);
  }
}
