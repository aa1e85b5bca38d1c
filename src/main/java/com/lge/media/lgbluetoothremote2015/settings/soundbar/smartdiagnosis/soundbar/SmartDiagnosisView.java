package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import java.util.List;

/**
 * The sound check screen, as SoundCheckPresenter drives it.
 */
public interface SmartDiagnosisView {

    void enableRunButton();

    void disableRunButton();

    void showSoundCheckList(List<SoundCheckItem> soundCheckItems);
}
