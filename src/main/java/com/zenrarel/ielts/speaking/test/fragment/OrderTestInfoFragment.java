/*
 * Builds a read-only review of an ordered speaking test from the test_detail JSON passed to
 * newInstant. onLoadData runs the work once: initTestData parses topics, expands them into
 * per-question conversation entries, queues their files and starts a DownloadFileThread.
 * initListAnswer then flattens those entries into answer rows, with a header row before each new
 * part. Download callbacks post to the UI thread to drive the progress bar and, on completion,
 * hide the loading panel and fill in each answer's duration. The views and adapter come from
 * onCreateView, so it must run before onLoadData.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.OrderAnswerAdapter;
import com.zenrarel.ielts.speaking.test.custom.MyThread;
import com.zenrarel.ielts.speaking.test.dialog.LoadingDataDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadingDataNew;
import com.zenrarel.ielts.speaking.test.interact.InteractPagerFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractTestFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.FileModel;
import com.zenrarel.ielts.speaking.test.model.QuestionModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestSettingModel;
import com.zenrarel.ielts.speaking.test.model.TopicModel;
import com.zenrarel.ielts.speaking.test.util.DownloadFileThread;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ProgressBarIndeterminateDeterminate;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager page that lists the recorded answers of one test, grouped by part, once its files are
 * downloaded.
 */
public class OrderTestInfoFragment extends Fragment implements InteractPagerFragment{

    HomeActivity rootActivity;
    OrderAnswerAdapter answerAdapter;

    long localTestId;
    int testId;
    boolean isRepeat = false;
    boolean isFinishTest = false;
    boolean isPlayingTest = false;
    boolean isPlayingAudio = false;
    boolean isPlayingVideo = false;
    boolean isReAnswer = false;
    int countOfRepeat = 0;
    int testOption = UrlHelper.OPTION_FULL;
    int limitTime = 0;
    Boolean isPauseUpdateThread = false;


    List<TopicModel> listTopic = new ArrayList<>();
    List<FileModel> listAllFile = new ArrayList<>();
    List<AnswerModel> listAnswer = new ArrayList<>();
    List<TestConversationModel> listSentence = new ArrayList<>();
    List<TestConversationModel> listReviewSentence = new ArrayList<>();

    static TestSettingModel setting = new TestSettingModel();
    Boolean isResumingPlayer = false;
    Handler h = new Handler();

    /**
     * Starts at -1 so the first answer row is preceded by a header, unless the first component is
     * itself -1. It is never reset, which is one reason initListAnswer must run only once.
     */
    int currentPart = -1;

    LinearLayout lnLoadingData;

    DownloadFileThread downloadThread;

    JSONObject jsonData;

    boolean isDataLoaded = false;

    // controller
    PinnedSectionListView lvAnswer;
    TextView tvProgress, tvPercent;
    ProgressBarIndeterminateDeterminate prProgress;

    public OrderTestInfoFragment() {
        // Required empty public constructor
    }

    /**
     * If test_detail is missing, the JSONException is only printed and jsonData stays null.
     * initTestData then throws a NullPointerException, which its catch turns into an error dialog.
     */
    public static OrderTestInfoFragment newInstant(JSONObject data) {
        OrderTestInfoFragment fragment = new  OrderTestInfoFragment();
        try {
            fragment.jsonData = data.getJSONObject("test_detail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // downloadThread is set only after onLoadData has run, so a page that was never loaded
        // skips stopping the download and clearing the buffer folder.
        if (downloadThread != null) {
            downloadThread.stopDowload();
            Utils.clearBufferFolder(TestConversationModel.getBufferForder(rootActivity));
        }
    }

    LoadingDataDialog loadingData;


    MediaPlayer mediaPlayer;
    MyThread updateDurationThread;
    String duration;

    @Override
    public void onLoadData() {
        // The pager may call onLoadData more than once. Every list here is only appended to, so a
        // second pass would duplicate topics, sentences, files and answer rows.
        if (!isDataLoaded) {
            isDataLoaded = true;
            initTestData();
            initListAnswer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_test_info, container, false);
        lvAnswer = (PinnedSectionListView) view.findViewById(R.id.lvAnswer);
        tvProgress = (TextView) view.findViewById(R.id.tvProgress);
        tvPercent = (TextView) view.findViewById(R.id.tvPercent);
        prProgress = (ProgressBarIndeterminateDeterminate) view.findViewById(R.id.prProgress);

        prProgress.setMax(100);
        prProgress.setProgress(0);
        lnLoadingData = (LinearLayout) view.findViewById(R.id.lnLoadingData);

        // Play and re-answer callbacks are empty here, so these rows only display answers.
        answerAdapter = new OrderAnswerAdapter(listAnswer, rootActivity, new InteractTestFragment() {
            @Override
            public void onPlayAudio(AnswerModel answerModel) {

            }

            @Override
            public void onReAnswer(AnswerModel answerModel) {

            }
        });
        lvAnswer.setAdapter(answerAdapter);


        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_test_order_detail).convertToJson(), rootActivity);
        return view;
    }




    /**
     * Worked example: three entries with components 1, 1, 2, each with one answer, give the rows
     * header "Practice Part 1", answer, answer, header "Practice Part 2", answer. The header is
     * added inside the inner loop, so an entry with no answers adds no header and leaves
     * currentPart unchanged.
     */
    void initListAnswer() {
        for (int i=0; i<listSentence.size(); i++) {
            TestConversationModel q = listSentence.get(i);
            for (int j=0; j<q.getListAnswer().size(); j++) {
                if (currentPart != q.getTestComponent()) {

                    // section header for each new part
                    currentPart = q.getTestComponent();
                    AnswerModel answerModel = new AnswerModel();
                    answerModel.setType(UrlHelper.ANSWER_HEADER);
                    answerModel.setTitle("Practice Part " + currentPart);
                    listAnswer.add(answerModel);
                }
                AnswerModel answerModel = q.getListAnswer().get(j);
                // Part 2 answers get their own row type, and all others are normal rows. The
                // adapter uses this type to choose how each row is drawn.
                if (q.getTestComponent() == UrlHelper.OPTION_PART2) {
                    answerModel.setType(UrlHelper.ANSWER_PART2);
                }
                else {
                    answerModel.setType(UrlHelper.ANSWER_NOMAL);
                }

                // Every answer except the last of an entry is labelled as a repeat request. With
                // three answers, the first two get this text and the third keeps its own question
                // content.
                if (j < q.getListAnswer().size() - 1) {
                    answerModel.setQuestionContent("Ask for repeat question");
                }

                listAnswer.add(answerModel);

            }
        }

        // Relies on answerAdapter from onCreateView; calling this before the view exists would
        // throw a NullPointerException.
        answerAdapter.notifyDataSetChanged();


    }

    void initTestData() {
        try {
            // testOption must be read before parsing, because initDataFromJsonNew uses it to
            // choose which sections to read.
            JSONObject test = jsonData.getJSONObject("test");
            testOption = test.getInt("test_option");
            // Order matters: topics feed the conversation list, which in turn feeds the file list.
            initDataFromJsonNew(test);
            initListOfTestConversation();
            initListFile();

            downloadThread = new DownloadFileThread(listAllFile, new InteractLoadingDataNew() {
                @Override
                public void onFinishLoadData() {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lnLoadingData.setVisibility(View.GONE);
                            // Header rows have no answer URL, so only answer rows get a duration.
                            // Each duration is read from the buffered audio for that row's URL.
                            for (int j=0; j<listAnswer.size(); j++) {
                                AnswerModel answerModel = listAnswer.get(j);
                                if (answerModel.getType() != UrlHelper.ANSWER_HEADER) {
                                    answerModel.setDuration(Utils.getDuration(
                                            TestConversationModel.getPlayBufferAudio(answerModel.getAnswerUrl(), rootActivity),
                                            rootActivity));
                                }
                            }
                            answerAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onUpdateProgress(final String fileProgress, final int progress, final int total) {

                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvProgress.setText(fileProgress);
                            // progress is shown as a percentage, matching the bar's max of 100 set
                            // in onCreateView.
                            tvPercent.setText(progress + "%");
                            prProgress.setProgress(progress);
                        }
                    });
                }

                @Override
                public void onDownloadFail(FileModel file, int error) {

                }
            },rootActivity);

            downloadThread.dowloadFile();

        } catch (Exception e) {
            e.printStackTrace();
            lnLoadingData.setVisibility(View.GONE);
            rootActivity.showErrorDialog();
        }
    }

    void initDataFromJsonNew(JSONObject objTest) {

        try {
            String fullDomain = "";

            // An empty stored file domain falls back to the built-in base URL. Every media link
            // for the topics is built on this prefix.
            if (!ShareUtils.getFileDomain(rootActivity).equalsIgnoreCase("")) {
                fullDomain = ShareUtils.getFileDomain(rootActivity);
            }
            else {
                fullDomain = "https://speaking-app.example/file?filename=";
            }

            // Sections read per option: FULL reads introduce, part1, part2 and part3; PART1 reads
            // introduce and part1; PART2 reads part2; PART2AND3 reads part2 and part3; PART3 reads
            // part3. A missing key stops parsing at that point, and topics already added are kept.
            if (testOption == UrlHelper.OPTION_PART1 || testOption == UrlHelper.OPTION_FULL) {

                JSONObject intro = objTest.getJSONObject("introduce");
                TopicModel topic = new TopicModel();
                topic.getDataFromJson(intro, fullDomain, rootActivity);
                listTopic.add(topic);


                JSONArray part1Array = objTest.getJSONArray("part1");
                for (int i=0; i<part1Array.length(); i++) {
                    JSONObject part1Obj = part1Array.getJSONObject(i);
                    TopicModel topic1 = new TopicModel();
                    topic1.getDataFromJson(part1Obj, fullDomain, rootActivity);
                    listTopic.add(topic1);
                }

            }

            if (testOption == UrlHelper.OPTION_PART2 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {

                JSONObject objPart2 = objTest.getJSONObject("part2");
                TopicModel topic2 = new TopicModel();
                topic2.getDataFromJson(objPart2, fullDomain, rootActivity);
                // Part 2 also gets an introduction link, made from the domain plus a stored path.
                topic2.setIntroduceLink(fullDomain + ShareUtils.getIntroducePart2(rootActivity));
                topic2.setType(UrlHelper.TOPIC_PART2);
                listTopic.add(topic2);

            }

            if (testOption == UrlHelper.OPTION_PART3 || testOption == UrlHelper.OPTION_PART2AND3 || testOption == UrlHelper.OPTION_FULL) {

                JSONObject objPart3 = objTest.getJSONObject("part3");
                TopicModel topic3 = new TopicModel();
                // Unlike the other parts, part 3 parsing also receives testOption.
                topic3.getDataPart3FromJson(objPart3, fullDomain, testOption, rootActivity);
                topic3.setType(UrlHelper.TOPIC_PART3);
                listTopic.add(topic3);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initListOfTestConversation() {
        for (int i=0; i<listTopic.size(); i++) {
            for (int j=0; j<listTopic.get(i).getListQuestion().size(); j++) {
                QuestionModel q = listTopic.get(i).getListQuestion().get(j);
                // Each entry is given its topic index and question index, so listSentence keeps
                // topic order and then question order.
                listSentence.add(q.getTestConversation(i,j));
            }
        }
    }

    void initListFile() {

        for (int i=0; i<listSentence.size(); i++) {
            TestConversationModel q = listSentence.get(i);
            // The main video is queued only when it is not already saved; otherwise the entry is
            // marked as having it. The repeated video is only checked and marked, never queued.
            if (!Utils.checkSavedFileExist(q.getVideoUrl(), rootActivity)) {
                listAllFile.add(new FileModel(q.getVideoUrl()));
            }
            else {
                q.setFirstFileExist(true);
            }


            if (q.getRepeatedVideo() != null && !q.getRepeatedVideo().equalsIgnoreCase("")) {
                if (Utils.checkSavedFileExist(q.getRepeatedVideo(), rootActivity)) {
                    q.setSecondFileExist(true);
                }
            }

            if (q.getListAnswer().size() > 0) {
                for (int j=0; j<q.getListAnswer().size(); j++) {
                    AnswerModel answerModel = q.getListAnswer().get(j);
                    // Every answer's audio is queued as an audio file whether or not it is already
                    // saved. The durations shown later are read from this buffered audio.
                    listAllFile.add(new FileModel(answerModel.getAnswerUrl(), UrlHelper.FILE_AUDIO));
                }
            }
        }
    }

}
