/*
 * Wraps one Socket.IO client connection. The constructor builds fixed listeners that pass server
 * events on to registered OnStatusChange and message listeners. connectAndInitEvent attaches those
 * listeners and connects, login announces the user as a user or admin depending on isAdmin, and
 * disconnectSocket disconnects and detaches them. setmContext should be called before connecting,
 * because the connect and error toasts use that context. login does nothing unless the socket is
 * already connected.
 */
package com.zenrarel.ielts.speaking.test.presenter;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.google.gson.JsonObject;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class SocketPresenter {
    /**
     * isUser is true for user presence events and false for admin ones. The event arguments are
     * passed on unchanged.
     */
    public interface OnStatusChange  {
        void userOnline(boolean isUser, Object... onlineUsers);
        void userOffline(boolean isUser , Object... offlineUsers);
    }
    private Context mContext;
    private Socket socket ;
    private  Boolean isAdmin = false;
    /**
     * Handler() binds to the Looper of the thread that builds this presenter, so the toasts below
     * are shown on that thread.
     */
    Handler h = new Handler();
    /**
     * Listeners are notified in the order they were added. Adding the same listener twice makes it
     * receive each event twice.
     */
    List<OnStatusChange> listOnOffChangeEvent = new ArrayList<>();
    List<Emitter.Listener> listOnNewMessageEvent = new ArrayList<>();
    Emitter.Listener userOnline,userOffline,adminOnline,adminOffline,onNewMessage,onEventError,onEventConnected ;

    public SocketPresenter( ) {
       try {
            socket = IO.socket("https://203.0.113.1:3000");
        } catch (URISyntaxException e) {
            e.printStackTrace();

        }
        //CREATE ALL NECCESSARY EVENT LISTENERS TO PROCESS
                userOnline = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // The presence and message fan-outs call listeners directly on the socket's
                // callback thread. Unlike the toasts, they are not posted through the handler.
                for(OnStatusChange onOffChangeEvent : listOnOffChangeEvent){
                    onOffChangeEvent.userOnline(true,args);
                }
            }
        };
        userOffline = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                for(OnStatusChange onOffChangeEvent : listOnOffChangeEvent){
                    onOffChangeEvent.userOffline(true,args);
                }
            }
        };
        adminOnline = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                for(OnStatusChange onOffChangeEvent : listOnOffChangeEvent){
                    onOffChangeEvent.userOnline(false,args);
                }
            }
        };
        adminOffline = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                for(OnStatusChange onOffChangeEvent : listOnOffChangeEvent){
                    onOffChangeEvent.userOffline(false,args);
                }
            }
        };
        onNewMessage = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                for(Emitter.Listener listener : listOnNewMessageEvent){
                    listener.call(args);
                }
            }
        };
        onEventError = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Toast must be shown from a Looper thread, so the call is posted to the handler
                // instead of running in the socket callback.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"onEventError !", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        onEventConnected = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"onEventConnected !", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };


    }
        public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

        public void setIsAdmin(Boolean admin) {
        isAdmin = admin;

    }
    public void connectAndInitEvent(){


        //CREATE ALL  event LISTENERS

        socket.on("userOnline", userOnline);
        socket.on("userOff", userOffline);
        //___event for admin
        socket.on("adminOnline", adminOnline);
        socket.on("adminOff", adminOffline);

        socket.on("message", onNewMessage);
        socket.on(socket.EVENT_CONNECT, onEventConnected);
        socket.on(socket.EVENT_CONNECT_ERROR, onEventError);

        socket.connect();

    }
    /**
     * A non-admin detaches the user presence events and keeps the admin ones. An admin detaches
     * the admin events and keeps the user ones.
     */
    public void offUnusedEvent(){
        if (!isAdmin) {
            socket.off("userOnline", userOnline);
            socket.off("userOff", userOffline);

        }else{
            socket.off("adminOnline", adminOnline);
            socket.off("adminOff", adminOffline);
        }
    }
    /**
     * The presence group detached here is the one that offUnusedEvent leaves attached. The
     * message, connect and connect-error listeners are detached as well.
     */
    public void disconnectSocket(){
        socket.disconnect();


        if (isAdmin) {
            socket.off("userOnline", userOnline);
            socket.off("userOff", userOffline);

        }else{
            socket.off("adminOnline", adminOnline);
            socket.off("adminOff", adminOffline);
        }
        socket.off("message", onNewMessage);
        socket.off(socket.EVENT_CONNECT, onEventConnected);
        socket.off(socket.EVENT_CONNECT_ERROR, onEventError);
    }
    /**
     * Sends the user's id, name, email and avatar as a JSON object. The event name depends on
     * isAdmin, and nothing is sent while disconnected.
     */
    public void login(UserModel this_user){
        if(socket.connected()){
            JsonObject payload = new JsonObject();
            payload.addProperty("user_id", this_user.getUserId());
            payload.addProperty("name", this_user.getDisplayName());
            payload.addProperty("email",this_user.getEmail());
            payload.addProperty("avatar", this_user.getAvatar());


            if (isAdmin) {
                socket.emit("login-admin", payload);
            }else{
                socket.emit("login-user", payload);
            }
        }

        }
    public void addOnOffChangeEvent(OnStatusChange onOffChangeEvent) {
        if(listOnOffChangeEvent != null) {
            listOnOffChangeEvent.add(onOffChangeEvent);
        }
    }
    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice stays
     * registered once.
     */
    public void deleteOnOffChangeEvent(OnStatusChange onOffChangeEvent) {
        if(listOnOffChangeEvent != null) {
            listOnOffChangeEvent.remove(onOffChangeEvent);
        }
    }
    public void addOnNewMessEvent(Emitter.Listener listener) {
        if(listOnNewMessageEvent != null) {
            listOnNewMessageEvent.add(listener);
        }
    }
    public void deleteOnNewMessEvent(Emitter.Listener listener) {
        if(listOnNewMessageEvent != null) {
            listOnNewMessageEvent.remove(listener);
        }
    }
}
