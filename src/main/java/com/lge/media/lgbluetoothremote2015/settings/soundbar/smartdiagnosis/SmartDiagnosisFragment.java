/*
 * Shows the list of smart diagnosis items and runs a sound check through SmartDiagnosisManager,
 * which acts as the presenter and calls back through the SmartDiagnosisView methods. The presenter
 * is made in onCreate and fills the shared items list before onCreateView hands that same list to
 * the adapter. onStart resumes an active check, onStop stops it, and onDestroy releases the
 * presenter. While the screen is resumed, mHandler receives Bluetooth messages, forwards each one
 * to the activity and acts on a few. Picking an item, or ending an active check, opens
 * SmartDiagnosisSubActivity with a sub type.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar.SoundCheckItem;
import com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar.SoundCheckAdapter;

import java.util.ArrayList;
import java.util.List;

public class SmartDiagnosisFragment extends MediaFragment implements SmartDiagnosisView {
    public static final String TAG = "SmartDiagnosisFragment";

    @BindView(R.id.list)
    RecyclerView listView;

    private Unbinder unbinder;

    SmartDiagnosisAdapter adapter;
    SmartDiagnosisManager presenter;
    /**
     * The presenter fills this list in onCreate, and the adapter built in onCreateView reads the
     * same list object, so it must exist before the view does.
     */
    List<SmartDiagnosisItem> items = new ArrayList<>();

    /**
     * Keeps the last sound check dialog so that showSoundCheckDialog can refuse to open a second
     * one while it is showing.
     */
    AlertDialog dialog;

    public static SmartDiagnosisFragment newInstance() {
        SmartDiagnosisFragment fragment = new SmartDiagnosisFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SmartDiagnosisManager(getContext(), this);
        presenter.loadItems(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_smart_diagnosis, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivityReference.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivityReference.get(), LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.common_list_line_divider));
        listView.addItemDecoration(dividerItemDecoration);

        //Draw adapter !
        adapter = new SmartDiagnosisAdapter(items, presenter);
        listView.setAdapter(adapter);
        // Redraws the rows, since the list was filled in onCreate, before the adapter existed.
        adapter.notifyDataSetChanged();

        setActionBarTitle(getString(R.string.smart_diagnosis));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is released here rather than in onDestroyView, to match its creation in
        // onCreate, so it outlives any teardown of the view.
        presenter.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A check still marked active when the screen returns is resumed and the loading dialog
        // shown again. Otherwise any leftover loading dialog is closed.
        if(presenter.isSoundCheckActive()){
            presenter.resumeSoundCheck();
            mActivityReference.get().showLoadingDialog();
        }else{
            mActivityReference.get().closeLoadingDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the check each time the screen leaves view. onStart then uses isSoundCheckActive
        // to decide whether to resume it.
        presenter.stopSoundCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mHandler takes the Bluetooth messages while this screen shows.
        MediaActivity.setCurrentBtHandler(mHandler);
        if (MediaActivity.getBtControllerService() != null) {
            MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
        }
    }

    @Override
    public void onDetach() {
        // Mirrors onResume: the handler is passed to setLastBtHandler, and the service is handed
        // the handler stack again.
        MediaActivity.setLastBtHandler(mHandler);
        if (MediaActivity.getBtControllerService() != null) {
            MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
        }
        super.onDetach();
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case 51:
                    sendBtMessageToActivity(inputMessage.what, inputMessage.arg1, inputMessage.arg2, inputMessage.obj, inputMessage.getData());
                    // Finishing comes after forwarding, so the base handling of message 51 still
                    // runs first.
                    if ((MediaActivity.getBtControllerService() == null || MediaActivity.getBtControllerService().getConnectedDeviceInfo() == null) && getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                case 56:
                    // The presenter updates its state before the message is forwarded.
                    presenter.updateState();
                    sendBtMessageToActivity(inputMessage.what, inputMessage.arg1, inputMessage.arg2, inputMessage.obj, inputMessage.getData());
                    break;
                case 69:
                    // Reacts only while a check is active and not yet finished. It then stops the
                    // check and opens sub type 1 with request code 25, the same code item selection
                    // uses. The message still falls through to the forwarding.
                    if(!presenter.isCheckFinished() && presenter.isSoundCheckActive()){
                        presenter.setSoundCheckActive(false);
                        presenter.stopSoundCheck();
                        if(mActivityReference != null && mActivityReference.get() != null) {
                            mActivityReference.get().closeLoadingDialog();

                            Intent intent = new Intent(mActivityReference.get(), SmartDiagnosisSubActivity.class);
                            intent.putExtra("smart_diagnosis_sub_type", 1);
                            mActivityReference.get().startActivityForResult(intent, 25);
                        }
                    }
                    // falls through

                default:
                    sendBtMessageToActivity(inputMessage.what, inputMessage.arg1, inputMessage.arg2, inputMessage.obj, inputMessage.getData());
                    break;
            }
        }
    };

    @Override
    public void onItemSelected(SmartDiagnosisItem item) {
        // A null item is ignored. Otherwise its type becomes the sub type extra, which
        // SmartDiagnosisSubActivity maps to a fragment for 0 or 1.
        if(item == null){
            return;
        }

        Intent intent = new Intent(mActivityReference.get(), SmartDiagnosisSubActivity.class);
        intent.putExtra("smart_diagnosis_sub_type", item.type);
        // Started from the activity with request code 25, so the result goes to the activity's
        // onActivityResult, not to this fragment's.
        mActivityReference.get().startActivityForResult(intent, 25);
    }

    @Override
    public void hideProgress() {
        // Returns without action when the activity reference is missing or its activity has
        // already been collected.
        if(mActivityReference == null || mActivityReference.get() == null){
            return;
        }

        mActivityReference.get().closeLoadingDialog();
    }

    @Override
    public void showSoundCheckDialog(List<SoundCheckItem> list){
        // Only one sound check dialog is shown at a time, and a null or empty list shows nothing.
        if(dialog != null && dialog.isShowing()){
            return;
        }

        if(list == null || list.size() <= 0){
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivityReference.get());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_smart_diagnosis_sbar_sound_check, null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivityReference.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView)dialogView.findViewById(R.id.initial_list)).setLayoutManager(layoutManager);

        ((RecyclerView)dialogView.findViewById(R.id.initial_list)).setAdapter(new SoundCheckAdapter(mActivityReference.get(), list));

        // The dialog can't be cancelled, so the user must press OK, which starts the check and
        // shows the loading dialog, or Cancel, which only dismisses it.
        dialogBuilder.setTitle(getString(R.string.smart_diagnosis_sound_check)).setView(dialogView).setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    presenter.startSoundCheck();
                    mActivityReference.get().showLoadingDialog();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });
        dialog = dialogBuilder.create();
        dialog.show();
    }
}
