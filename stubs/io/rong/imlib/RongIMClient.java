// Stand-in for the RongCloud IM client (io.rong.imlib.RongIMClient), which no registry serves:
// not connected, so every asynchronous call answers its callback with an error.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Message;

/**
 * Gives one shared client that holds no connection; its only asynchronous call posts an error to
 * the main thread.
 */
public class RongIMClient {

    private static final RongIMClient instance = new RongIMClient();

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * The kit deletes these messages and reports success, but this stub never deletes anything.
     */
    public void deleteMessages(int[] messageIds, final ResultCallback<Boolean> callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ErrorCode.IPC_DISCONNECT);
                }
            });
        }
    }

    public enum ErrorCode {
        IPC_DISCONNECT
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {

        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            DISCONNECTED("Disconnected");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
