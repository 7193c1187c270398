package org.melriria.game.ui;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import unnamed.AppUtils;
import unnamed.BluetoothDeviceUtil;
import unnamed.GameActivity;

/** The phone's round screen: the hole map, shots, scores and the round menu. */
public class TaggingActivity extends BluetoothBaseActivity implements GameActivity {
    public static final String TAG = AppUtils.getClassName(TaggingActivity.class);

    public enum GameMode { NORMAL, LOCKED, BLACK_OUT }

    public GameMode gameMode = GameMode.NORMAL;
    public boolean hasDevice;

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
    }

    @Override
    public void onDownloadProgress(int progress) {
    }

    @Override
    public void setLoadingState(boolean loading) {
    }

    @Override
    public void onResponse(HashMap response, BluetoothDeviceUtil.CommandType commandType) {
    }

    @Override
    public void onTagReceived(LinkedHashMap tagData, int position, UUID uuid) {
    }
}
