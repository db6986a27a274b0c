/*
 * Runs a subclass's sendCommands() on a new background thread and reports the integer result
 * through a Handler, which logs success, failure or timeout and then passes the result and this
 * instance to the listener given to sendCommandAsync. The listener lives in one field, so a second
 * send started before the first result arrives replaces the first listener.
 */
package co.jp.brisarix.library.command.civbluk;

import android.os.Handler;
import android.os.Message;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.util.CommonLogging;

import java.util.ArrayList;

/** 
 * @brief CI-Vの大容量コマンドの基盤クラス
 *
 */
public abstract class CivBulkCommand {
	private static final String TAG = "CivBulkCommand";

	/** メッセージハンドラ */
    private Handler mHandler = new Handler() {
        // Runs on the thread whose Looper the no-argument Handler bound to when this object was
        // built, so the listener is called there and not on the worker thread.
        public void handleMessage(Message msg)
        {
        	// Codes other than the three CMD_RET_ values are not logged but are still passed on to
        	// the listener.
        	switch(msg.what)
        	{
        	case AbstractCommandBase.CMD_RET_SUCCESS:
        		CommonLogging.logger( 1, TAG, "Command Result SUCCESS" );
        		break;
        	case AbstractCommandBase.CMD_RET_FAILUER:
        		CommonLogging.logger( 1, TAG, "Command Result FAILURE" );
        		break;
        	case AbstractCommandBase.CMD_RET_TIMEOUT:
        		CommonLogging.logger( 1, TAG, "Command Result TIMEOUT" );
        		break;
        	}

        	if(mListener != null)
        	{
        		mListener.onSendResult(msg.what, (CivBulkCommand)msg.obj);
        		// The listener is dropped after its result; the handler stays for a later send.
        		mListener = null;
        	}
    	}
    };
    public ArrayList<AbstractCommandBase> CivCmdArr = null;

	/**
	 * @brief コンストラクタ
	 *
	 */
	public CivBulkCommand()
	{
	}


	/**
	 * @brief コマンド送信
	 * @param listener コマンド送信結果通知用リスナ
	 * @return 処理の結果
	 */
	public boolean sendCommandAsync(CivBulkCommandListener listener)
	{
		// リスナー設定
		mListener = listener;

		Thread th = new Thread( new Runnable() {
            @Override
            public void run() {
            	// The result is posted through mHandler rather than passed to the listener
            	// directly, which moves the callback off the worker thread.
            	Message msg = new Message();
            	int cmdRet = sendCommands();
            	msg.what = cmdRet;
            	msg.obj = CivBulkCommand.this;
            	mHandler.sendMessage(msg);
    		}
        });
		th.start();

		// Always true, because the send has only been started here; the real outcome arrives later
		// through the listener.
		return true;
	}


	/**
	 * Called on the worker thread, so it may block; its return value becomes Message.what and is
	 * expected to be one of the CMD_RET_ codes.
	 */
	public abstract int sendCommands();

	/// コマンド送信結果イベントリスナ
	private CivBulkCommandListener mListener = null;

	/**
	 * @interface CivBulkCommandListener
	 * @brief CI-Vコマンド送信結果受信リスナ
	 *
	 */
    public interface CivBulkCommandListener {
		/**
		 * @brief コマンド送信結果受信
		 * @param result                  処理結果
		 * @param civBulkCommand          送信したコマンド
		 */
		public void onSendResult(int result, CivBulkCommand civBulkCommand);
	}
}
