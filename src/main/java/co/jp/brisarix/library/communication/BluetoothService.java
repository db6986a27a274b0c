/*
 * Keeps a Bluetooth serial (SPP) link to a radio and carries CI-V commands over it. connect()
 * cancels any earlier threads and starts a ConnectThread; when its socket connects, connected()
 * starts a ConnectedThread that feeds every received chunk to an AnalyzeCIVCmd until the stream
 * ends. sendCIVCommand and sendCloneCommand first register the reply id to wait for, then build a
 * frame, write it through the connected thread and collect the reply with procCIVResult. mState is
 * read and changed under the service's own lock. Each change to connecting, connected, failed or
 * lost updates the shared notification and/or sends a broadcast.
 */
package co.jp.brisarix.library.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * @brief 無線機とBluetooth(SPP)で通信するサービス
 * <p>
 * 接続、受信スレッド、CI-Vコマンドの送信と応答待ち、接続状態の通知とブロードキャストを行う。
 */
public class BluetoothService extends CommService {
	private static final String TAG = BluetoothService.class.getName();

	/// Serial Port Profile のUUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/// 状態：何もしていない
	public static final int STATE_NONE = 0;
	/// 状態：接続待ち
	public static final int STATE_LISTEN = 1;
	/// 状態：接続中
	public static final int STATE_CONNECTING = 2;
	/// 状態：接続済み
	public static final int STATE_CONNECTED = 3;

	/**
	 * The process id is used as the notification id, so every state notification from this process
	 * replaces the previous one instead of adding a new one.
	 */
	private static final int NOTIFY_ID = android.os.Process.myPid();

	/**
	 * Set true in onCreate and false in onDestroy, so it tells whether an instance of the service
	 * is currently alive.
	 */
	private static boolean s_isStartService = false;
	/**
	 * This class never assigns this field itself; it changes only through setBTService.
	 */
	private static BluetoothService s_btService = null;

	// 通知に使用するリソースID
	private static int s_connectedStrId;
	/**
	 * These ids stay 0 until setResourceId is called, and notifyState shows nothing for a string
	 * id of 0.
	 */
	private static int s_connectedIconId;
	private static int s_waitingStrId;
	private static int s_waitingIconId;
	private static int s_connectingStrId;
	private static int s_connectingIconId;
	private static int s_disconnectedStrId;
	private static int s_disconnectedIconId;

	private final IBinder mBinder = new BindServiceBinder();
	/**
	 * Null on a device without Bluetooth; isBtSupported and getBtEnable check for that case.
	 */
	private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * One of the STATE_ constants, from 0 to 3.
	 */
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Set in connected() and cleared in connectionLost(), so it is null whenever no link is up.
	 */
	private String mDeviceName;

	/**
	 * @brief Bindしたクライアントにサービスを渡すBinder
	 */
	public class BindServiceBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	public static boolean isStartService() {
		return s_isStartService;
	}

	public static BluetoothService getBTService() {
		return s_btService;
	}

	public static void setBTService(BluetoothService service) {
		s_btService = service;
	}

	/**
	 * @brief 通知ウインドウで使用するリソースIDを設定する
	 */
	public static void setResourceId(int connectedStrId, int connectedIconId, int waitingStrId, int waitingIconId,
									 int connectingStrId, int connectingIconId, int disconnectedStrId, int disconnectedIconId) {
		s_connectedStrId = connectedStrId;
		s_connectedIconId = connectedIconId;
		s_waitingStrId = waitingStrId;
		s_waitingIconId = waitingIconId;
		s_connectingStrId = connectingStrId;
		s_connectingIconId = connectingIconId;
		s_disconnectedStrId = disconnectedStrId;
		s_disconnectedIconId = disconnectedIconId;
	}

	/**
	 * @brief デバイスの表示名（名前がない場合はアドレス）
	 */
	public static String getDeviceAliasName(BluetoothDevice device) {
		// A device whose name is null or empty is shown by its address instead.
		String name = device.getName();
		return (name != null && name.length() > 0) ? name : device.getAddress();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		s_isStartService = true;
	}

	@Override
	public void onDestroy() {
		// The threads are cancelled and their sockets closed before the service is marked as
		// stopped.
		stop();
		s_isStartService = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean isBtSupported() {
		return mAdapter != null;
	}

	public boolean getBtEnable() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		// Logs the transition as, for example, "setState() 2 -> 3" for connecting to connected.
		CommonLogging.logger(1, TAG, "setState() " + mState + " -> " + state);
		mState = state;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	/**
	 * @brief 接続を閉じて接続待ちにする
	 */
	public synchronized void start() {
		// Closes any connect attempt or link first. No listening socket is opened here; LISTEN
		// only marks the state and updates the notification.
		cancelThreads();
		setState(STATE_LISTEN);
		notifyState(s_waitingStrId, s_waitingIconId);
	}

	/**
	 * @brief 全ての接続を閉じる
	 */
	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * @brief 指定アドレスのデバイスに接続する（別スレッド）
	 * @param address デバイスのBluetoothアドレス
	 * @param secure true=セキュア接続
	 */
	public synchronized void connect(String address, boolean secure) {
		// Cancelling first lets a new connect replace an earlier one. The old ConnectedThread then
		// ends and calls connectionLost, which ignores it because it is no longer
		// mConnectedThread.
		cancelThreads();
		BluetoothDevice device = mAdapter.getRemoteDevice(address);
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		// The state is set after the thread starts, but this method holds the lock. connected()
		// and connectionFailed() need the same lock, so they cannot change the state before these
		// lines run.
		setState(STATE_CONNECTING);
		notifyState(s_connectingStrId, s_connectingIconId);
	}

	/**
	 * @brief CI-Vコマンドを送信して応答を待つ
	 * @param commandId コマンドID
	 * @param commandData コマンドデータ
	 * @param returnResult 実行結果
	 * @param settingCommandFlag settingコマンドの場合true
	 * @return 受信データ（失敗時はnull）
	 */
	public byte[] sendCIVCommand(byte[] commandId, byte[] commandData, int[] returnResult, boolean settingCommandFlag) {
		// setCIVStartStatus registers commandId as the awaited reply. If it refuses, nothing is
		// sent and the caller gets null with execCIVStatus_Err.
		if (setCIVStartStatus(commandId, settingCommandFlag) != execCIVStatus_Ok) {
			returnResult[0] = execCIVStatus_Err;
			return null;
		}
		return sendAndWait(commandId, createCIVCommand(commandId, commandData, returnResult), returnResult);
	}

	/**
	 * @brief クローン用CI-Vコマンドを送信して応答を待つ
	 * @param commandId コマンドID
	 * @param returnCommandId 応答のコマンドID
	 * @param commandData コマンドデータ
	 * @param returnResult 実行結果
	 * @return 受信データ（失敗時はnull）
	 */
	public byte[] sendCloneCommand(byte[] commandId, byte[] returnCommandId, byte[] commandData, int[] returnResult) {
		// A clone command waits on returnCommandId rather than commandId, because its reply
		// carries a different command id.
		if (setCIVStartStatus(returnCommandId, false) != execCIVStatus_Ok) {
			returnResult[0] = execCIVStatus_Err;
			return null;
		}
		return sendAndWait(returnCommandId, createCloneCommand(commandId, commandData, returnResult), returnResult);
	}

	private byte[] sendAndWait(byte[] waitId, byte[] frame, int[] returnResult) {
		// createCIVCommand or createCloneCommand may return null. On that, or on a failed write,
		// setCIVClear removes the registration made before sending, because no reply will come.
		if (frame == null || !write(frame)) {
			setCIVClear(waitId);
			returnResult[0] = execCIVStatus_Err;
			return null;
		}
		// procCIVResult gives the reply data for waitId and sets returnResult.
		return procCIVResult(waitId, returnResult);
	}

	private boolean write(byte[] frame) {
		ConnectedThread connected;
		// The thread reference is taken under the lock, but the write runs outside it, so a slow
		// write does not block the state changes. If the link drops meanwhile, writing to the
		// closed socket fails and returns false.
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return false;
			}
			connected = mConnectedThread;
		}
		return connected.write(frame);
	}

	/**
	 * Not synchronized itself. Its callers start, stop and connect all hold the service lock.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Not cancelled here, because its socket now belongs to the ConnectedThread created below.
		mConnectThread = null;
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
		}
		mDeviceName = getDeviceAliasName(device);
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
		notifyState(s_connectedStrId, s_connectedIconId);
		sendBroadcast(new Intent(CommonConstant.INTENT_FILTER_MESSAGE_CONNECT_SUCCESS));
	}

	private synchronized void connectionFailed(String errorMsg) {
		// Returns to LISTEN and broadcasts CONNECT_FAILED, carrying the exception message in the
		// "ErrorMsg" extra.
		mConnectThread = null;
		setState(STATE_LISTEN);
		Intent intent = new Intent(CommonConstant.INTENT_FILTER_MESSAGE_CONNECT_FAILED);
		intent.putExtra("ErrorMsg", errorMsg);
		sendBroadcast(intent);
	}

	private synchronized void connectionLost(ConnectedThread lost) {
		// Ignores a thread that has already been replaced. For example, after connect() swaps the
		// link, the old thread's failing read calls this method with the old reference, and the
		// state is left alone.
		if (mConnectedThread != lost) {
			return;
		}
		mConnectedThread = null;
		mDeviceName = null;
		setState(STATE_NONE);
		notifyState(s_disconnectedStrId, s_disconnectedIconId);
		sendBroadcast(new Intent(CommonConstant.INTENT_FILTER_MESSAGE_DISCONNECTED));
	}

	private void notifyState(int strId, int iconId) {
		if (strId != 0) {
			DisplayUtil.sendNotification(getApplicationContext(), getString(strId), NOTIFY_ID, iconId,
					DisplayUtil.NOTIFY_TAG_BT);
		}
	}

	/**
	 * @brief デバイスへの接続スレッド
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		@Override
		public void run() {
			try {
				// A secure socket needs an authenticated pairing; the insecure variant connects
				// without one.
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				// Discovery is cancelled first, since an ongoing discovery slows down a connection
				// attempt.
				mAdapter.cancelDiscovery();
				mSocket.connect();
			} catch (IOException | SecurityException e) {
				CommonLogging.logger(0, TAG, "connect failed: " + e.getMessage());
				// Closes a socket that was created but could not connect.
				cancel();
				connectionFailed(e.getMessage());
				return;
			}
			// Runs on this thread. connected() takes the service lock before it installs the
			// socket.
			connected(mSocket, mDevice);
		}

		/**
		 * Closing the socket makes a blocking connect() in run() throw, so the attempt ends.
		 */
		void cancel() {
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				CommonLogging.logger(0, TAG, "close() of connect socket failed");
			}
		}
	}

	/**
	 * @brief 接続中の受信スレッド（受信データをCI-V解析に渡す）と送信
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final AnalyzeCIVCmd mAnalyzer = new AnalyzeCIVCmd();
		private InputStream mIn;
		private OutputStream mOut;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			// If either stream cannot be obtained it stays null. run() and write() then fail with
			// a NullPointerException, which both of them catch.
			try {
				mIn = socket.getInputStream();
				mOut = socket.getOutputStream();
			} catch (IOException e) {
				CommonLogging.logger(0, TAG, "socket streams not available");
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				int len;
				// read returns -1 at the end of the stream, and it throws once the socket is
				// closed; either case ends the loop.
				while ((len = mIn.read(buffer)) >= 0) {
					if (len > 0) {
						// Only the bytes read are passed on: 14 bytes read gives a 14-byte array.
						// The copy lets the buffer be reused for the next read.
						mAnalyzer.analyze(Arrays.copyOf(buffer, len));
					}
				}
			} catch (IOException | NullPointerException e) {
				CommonLogging.logger(1, TAG, "connection lost: " + e.getMessage());
			}
			// Reached on every exit from the loop, so every receive thread reports its own end.
			connectionLost(this);
		}

		boolean write(byte[] frame) {
			try {
				mOut.write(frame);
				// The flush pushes the frame out at once, before the caller starts waiting for the
				// reply.
				mOut.flush();
				return true;
			} catch (IOException | NullPointerException e) {
				CommonLogging.logger(0, TAG, "write failed: " + e.getMessage());
				return false;
			}
		}

		void cancel() {
			try {
				mSocket.close();
			} catch (IOException e) {
				CommonLogging.logger(0, TAG, "close() of connected socket failed");
			}
		}
	}
}
