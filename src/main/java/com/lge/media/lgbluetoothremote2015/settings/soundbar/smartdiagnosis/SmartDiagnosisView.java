package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis;

import com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar.SoundCheckItem;

import java.util.List;

/**
 * The smart diagnosis list screen, as SmartDiagnosisManager drives it.
 */
public interface SmartDiagnosisView {

    void onItemSelected(SmartDiagnosisItem item);

    void hideProgress();

    void showSoundCheckDialog(List<SoundCheckItem> list);
}
