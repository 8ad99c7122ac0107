package com.zenrarel.ielts.speaking.test.model;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One chat bubble: a text or a set of images. isMine marks the user's own messages, shown on the
 * right; the others come from support or the other person.
 */
public class ChatModel {
    String content;
    boolean isMine;
    ArrayList<String> listImage = new ArrayList<>();

    public ChatModel(String content, boolean isMine, ArrayList<String> listImage) {
        this.content = content;
        this.isMine = isMine;
        this.listImage = listImage;
    }

    /**
     * A message pushed by the chat socket, parsed by ChatMessageModel. It comes from the other
     * side, so it is not the user's own.
     */
    public ChatModel(JSONObject jsonObject) {
        ChatMessageModel chatMessage = new ChatMessageModel();
        chatMessage.initFromJson(jsonObject);
        content = chatMessage.message;
        listImage = chatMessage.listImage;
        isMine = false;
    }

    public String getContent() {
        return content;
    }

    public boolean isMine() {
        return isMine;
    }

    public ArrayList<String> getListImage() {
        return listImage;
    }
}
