/*
 * Shows the list of places playback can go: a fixed local section (a header, the local player row
 * and a renderer header carrying a refresh icon), followed by whatever renderers other code puts
 * into rendererDeviceList. A click on a row opens the local player or a renderer's DMC and marks
 * it selected, and a click on the renderer header asks RCPlayer to refresh renderers. For
 * drag-and-drop, startOnDragListener installs a listener that highlights the row under the pointer
 * and, on drop, opens the file browser's playToPos on that device. refreshList rebuilds the
 * adapter from both lists on the UI thread, so changes to either list show only after it runs.
 */
package com.torbedex.rcplayer.devlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.DeviceDisplay;
import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.adapter.DeviceAdapter;
import com.torbedex.rcplayer.dmc.DMC;

import java.util.ArrayList;

public class OutputDevice extends ListView implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Filled once by initLocalPlayer; refreshList always places these rows before the renderers.
     */
    private ArrayList<DeviceDisplay> localDeviceList = new ArrayList<DeviceDisplay>();
    /**
     * Handed out by reference through getRendererDeviceList so callers can fill it; additions
     * appear only after refreshList.
     */
    private ArrayList<DeviceDisplay> rendererDeviceList = new ArrayList<DeviceDisplay>();
    private DeviceAdapter listAdapter;
    private RCPlayer mRCPlayer;
    private final int REFRESH_LIST = 0;
    /**
     * Used inside the drag listener; it is assigned last in the constructor.
     */
    private OutputDevice mOutputDevice;
    /**
     * Set at DRAG_ENDED so stray events are ignored until startOnDragListener clears it.
     */
    private boolean dragEnded = false;

    /**
     * The context must be an RCPlayer or the cast throws. initLocalPlayer runs before refreshList
     * so the first rebuild already contains the fixed rows.
     */
    public OutputDevice(Context context) {
        super(context);
        mRCPlayer = (RCPlayer) context;
        listAdapter = new DeviceAdapter(mRCPlayer, android.R.layout.simple_list_item_1);
        setAdapter(listAdapter);
        setOnItemClickListener(this);
        setDividerHeight(0);
        setBackgroundColor(mRCPlayer.getResources().getColor(R.color.device_list_background));
        initLocalPlayer();
        refreshList();
        mOutputDevice = this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // A click on the device that is already playing returns early, unless the app is in the
        // file browser state. Otherwise the sliding menu is closed, the player is opened and the
        // row is marked selected.
        if (listAdapter.getCount() > 0) {
            DeviceDisplay dd = listAdapter.getItem(pos);
            PlayerInterface pi = mRCPlayer.getPlayerInterface();
            switch (dd.type) {
                case DeviceDisplay.CATEGORY:
                    // the renderer category header carries the refresh icon
                    if (dd.icon != null) {
                        mRCPlayer.refreshDMR();
                    }
                    break;
                case DeviceDisplay.LOCAL_PLAYER:
                    if (mRCPlayer.mLocalPlayer.isOpened) {
                        if (mRCPlayer.currentStatus != RCPlayer.FILE_BROWSER && pi.deviceID
                            .equals(mRCPlayer.mLocalPlayer.id)) {
                            return;
                        }
                        closeMenu();
                        mRCPlayer.mLocalPlayer.openPlayer();
                        setSelectedID(mRCPlayer.mLocalPlayer.id);
                    }
                    break;
                case DeviceDisplay.MEDIA_RENDERER:
                    if (dd.isOpened) {
                        // The UDN identifier string is the key used both for getDMC and for the
                        // adapter's selection.
                        String dmcID = dd.getDevice().getIdentity().getUdn().getIdentifierString();
                        if (mRCPlayer.currentStatus != RCPlayer.FILE_BROWSER && dmcID.equals(mRCPlayer.getPlayerInterface().deviceID)) {
                            return;
                        }
                        closeMenu();
                        DMC dmc = mRCPlayer.mPlayerUtils.getDMC(dmcID);
                        mRCPlayer.getFileBrowser().openPlayer(dmc);
                        setSelectedID(dmcID);
                    }
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Adds three rows in order: local header, local player row, renderer header. The two headers
     * use the category constructor, and only the second gets an icon.
     */
    public void initLocalPlayer() {

        DeviceDisplay dd = new DeviceDisplay(mRCPlayer.getResources().getString(R.string.output_device_cat_local), null);
        localDeviceList.add(dd);

        Bitmap icon = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_local_player);
        String name = mRCPlayer.getString(R.string.output_device_cat_local);
        DeviceDisplay localPlayerRow = new DeviceDisplay(name, DeviceDisplay.LOCAL_PLAYER, icon);
        localDeviceList.add(localPlayerRow);

        Bitmap refreshImage = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_refresh);
        DeviceDisplay rendererHeader = new DeviceDisplay(mRCPlayer.getResources().getString(R.string.output_device_cat_renderer), refreshImage);
        localDeviceList.add(rendererHeader);
    }

    /**
     * runOnUiThread lets this be called from any thread; the adapter is cleared and refilled,
     * local rows first.
     */
    public void refreshList() {
        mRCPlayer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.clear();
                listAdapter.addList(localDeviceList);
                listAdapter.addList(rendererDeviceList);
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Goes through the handler, which runs on the looper of the thread that built this view, and
     * only invalidates the adapter without rebuilding it.
     */
    public void invalidatedList() {
        Message msg = new Message();
        msg.what = REFRESH_LIST;
        handler.sendMessage(msg);
    }

    public ArrayList<DeviceDisplay> getRendererDeviceList() {
        return rendererDeviceList;
    }

    private void closeMenu() {
        if (mRCPlayer.getSlidingMenu() != null)
        {
            mRCPlayer.getSlidingMenu().showContent();
        }
    }

    /**
     * Scans the adapter, not localDeviceList, so the result is null until refreshList has filled
     * the adapter.
     */
    public DeviceDisplay getLocalPlayer() {
        DeviceDisplay dd = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            if (listAdapter.getItem(i).type == DeviceDisplay.LOCAL_PLAYER) {
                dd = listAdapter.getItem(i);
                break;
            }
        }
        return dd;
    }

    /**
     * The ID is stored at once; only the redraw is posted to the UI thread.
     */
    public void setSelectedID(String id) {
        listAdapter.selectedOutput = id;
        mRCPlayer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    listAdapter.notifyDataSetInvalidated();
                    break;
            }
            return true;
        }
    });
    /**
     * Every event first highlights the row under the pointer. Only DROP goes on to open the player;
     * DRAG_ENDED clears the rows, and other actions return true so the drag keeps arriving.
     */
    private OnDragListener odOnDragListener = new OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (mOutputDevice.getChildCount() > 0 && !dragEnded) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // pointToPosition gives -1 when no row is under the point; in that case every row
                // is cleared.
                int devPos = mOutputDevice.pointToPosition(x, y);
                DeviceDisplay dd = null;
                if (devPos != -1) {
                    dd = listAdapter.getItem(devPos);
                    // Children are the visible rows only, so the adapter position is offset by the
                    // first visible one.
                    int child = devPos - mOutputDevice.getFirstVisiblePosition();
                    // Example: adapter position 7 with first visible position 3 is child 4.
                    mOutputDevice.getChildAt(child).setBackgroundColor(Color.parseColor("#3a88a4"));
                    for (int i = 0; i < mOutputDevice.getChildCount(); i++) {
                        if (i != child) {
                            mOutputDevice.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                } else {
                    for (int i = 0; i < mOutputDevice.getChildCount(); i++) {
                        mOutputDevice.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                switch (event.getAction()) {
                    case DragEvent.ACTION_DROP:

                        break;
                    // playToPos is reset, dragEnded is set and the listener is removed only when a
                    // sliding menu exists; otherwise the listener stays installed.
                    case DragEvent.ACTION_DRAG_ENDED:
                        for (int i = 0; i < mOutputDevice.getChildCount(); i++) {
                            mOutputDevice.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                        }
                        if (mRCPlayer.getSlidingMenu() != null) {
                            mRCPlayer.getSlidingMenu().showContent();
                            mRCPlayer.getFileBrowser().playToPos = -1;
                            dragEnded = true;
                            stopOnDragListener();
                        }
                        return true;

                    default:
                        return true;
                }
                // Reached only on DROP. Header rows (type 0) never open a player.
                if (dd != null && dd.type != DeviceDisplay.CATEGORY) {
                    // Reads the file browser's playToPos, which DRAG_ENDED later sets back to -1.
                    int itemPos = mRCPlayer.getFileBrowser().playToPos;
                    mRCPlayer.getFileBrowser().openPlayer(itemPos, dd);
                    if (dd.type == DeviceDisplay.LOCAL_PLAYER) {
                        // The local row has no device, so the configured local player ID is used
                        // as its selection key.
                        setSelectedID(AppConfig.localPlayerID);
                    } else {
                        setSelectedID(dd.getDevice().getIdentity().getUdn().getIdentifierString());
                    }
                }
            }
            return true;
        }
    };

    /**
     * dragEnded is cleared first, or a listener stopped by a previous DRAG_ENDED would ignore the
     * new drag.
     */
    public void startOnDragListener() {
        dragEnded = false;
        setOnDragListener(odOnDragListener);
    }

    public void stopOnDragListener() {
        setOnDragListener(null);
    }

}
