/*
 * Runs a lesson quiz. On creation it fetches the exam for a lesson id using the stored login
 * token, parses the reply into QuestMode, and shows one Questionspage per question in a ViewPager
 * with a position counter and previous/next arrows. Chosen answers are kept in questionMap, keyed
 * by question index, and that map is handed to every page. Submitting needs as many entries as
 * questions. It then posts each question id with its answer, plus the exam_hash and timestamp from
 * the fetch reply. The reply opens either a success dialog showing points or a failure dialog
 * whose retry clears the answers and fetches again.
 */
package com.valritia.wuliuke.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.CurriculumData;
import com.valritia.wuliuke.domain.QuestMode;
import com.valritia.wuliuke.page.Questionspage;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.utils.ActivityTaskManager;
import com.valritia.wuliuke.utils.PrefUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *答题
 */
public class QuestionsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, Questionspage.SetSubmitListener {


    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.tv_submit)
    private TextView tv_submit;

    @ViewInject(R.id.tv_review)
    private TextView tv_review;

    @ViewInject(R.id.tv_title)
    private TextView tv_questTitle;

    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    /**
     * One page per entry of exams, in the same order, so a pager position, an exams index and a
     * questionMap key all name the same question.
     */
    private ArrayList<Questionspage> pages;

    private QuestMode questmode;

    private List<QuestMode.Exam> exams;

    /**
     * Reassigned on each loop pass in processData, so after a build it holds the answer list of
     * the last question.
     */
    private List<QuestMode.Answer> answers;

    /**
     * exam_hash and timestamp come from the start reply and are echoed back unchanged in the
     * submit POST, so submitting needs a completed fetch.
     */
    private String exam_hash;
    private String timestamp;

    /**
     * Equal to 0, the value getDataFromNet passes to processData(String, int), and the only case
     * that method handles.
     */
    protected final int REVIEW = 0;
    private final int SUBMIT = 1;
    @ViewInject(R.id.ll_user)
    private RelativeLayout ll_user;
    @ViewInject(R.id.tv_tag)
    private TextView tv_tag;
    private String lessonId;
    /**
     * Answer chosen per question index. Each page receives this same map, and its size is compared
     * with exams.size() to allow submitting.
     */
    private Map<Integer, String> questionMap = new HashMap<Integer, String>();
    private CurriculumData.Lessons lessons;
    /**
     * Shared by both confirmation dialogs of showSelectDialog; it is overwritten on each open, so
     * the button listeners dismiss the latest one.
     */
    AlertDialog dialog = null;
    private String questionId;
    /**
     * Built by createJson when the submit confirmation opens and read later by getDataNet as the
     * "exam" field.
     */
    private String json;
    AlertDialog fail_dialog = null;
    AlertDialog success_dialog = null;
    View fail_view;
    View success_view;
    /**
     * Read from the submit reply and shown in the success dialog text.
     */
    private String points;
    @ViewInject(R.id.iv_previous)
    private ImageView iv_previous;
    @ViewInject(R.id.iv_next)
    private ImageView iv_next;
    private Boolean fromAbility;
    @ViewInject(R.id.iv_explain)
    private ImageView iv_explain;
    /**
     * Current pager position, kept by onPageSelected so the arrow buttons can step from it.
     */
    private int pagePosition = 0;
    @ViewInject(R.id.tv_one)
    private TextView tv_one;
    @ViewInject(R.id.tv_stop)
    private TextView tv_stop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        lessonId = intent.getStringExtra("lessonId");
        this.lessons = (CurriculumData.Lessons) intent.getSerializableExtra("lessons");
        // The extra key is spelled "formAbility"; when absent this defaults to false and
        // confirming a review only finishes the activity.
        fromAbility = intent.getBooleanExtra("formAbility",false);
        // Without a lesson id nothing is fetched and no click listeners are attached, since
        // initData is what registers them.
        if(!TextUtils.isEmpty(lessonId)){
            initData();
        }
        // The explanation overlay appears only for a logged-in user who has not yet dismissed it;
        // tapping it stores the preference so it stays hidden.
        if (!TextUtils.isEmpty(MainActivity.token) && !PrefUtils.getBoolean(this,"explain_questions",false)) {
            iv_explain.setVisibility(View.VISIBLE);
            iv_explain.setBackgroundResource(R.drawable.explain_questions);
        }
    }

    private void initData() {
        // The request is sent first and the listeners are registered in the same call, so they are
        // set regardless of whether the fetch succeeds.
        getDataFromNet("https://dev.coursehub.example/edu/index.php?r=api/exam/start/lesson/"+lessonId+"/token/"+MainActivity.token);
        iv_back.setOnClickListener(this);
        tv_review.setOnClickListener(this);
        iv_explain.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_previous.setOnClickListener(this);
    }

    private void getDataFromNet(String url) {
        WifiUtils wifiUtils = new WifiUtils(getApplicationContext());
        // Offline or logged out, the user bar and pager are hidden and tv_tag is shown in their
        // place, with a toast explaining which check failed.
        if (!wifiUtils.isConnected()) {
            Toast.makeText(getApplicationContext(), "亲，网络好像有些不给力嘞,请稍后再试试", Toast.LENGTH_SHORT).show();
            ll_user.setVisibility(View.GONE);
            viewpager.setVisibility(View.GONE);
            tv_tag.setVisibility(View.VISIBLE);
        }else if(TextUtils.isEmpty(MainActivity.token)){
            Toast.makeText(getApplicationContext(), "亲，您还没有登录嘞;快去登录吧,有惊喜啊。", Toast.LENGTH_SHORT).show();
            ll_user.setVisibility(View.GONE);
            viewpager.setVisibility(View.GONE);
            tv_tag.setVisibility(View.VISIBLE);
        }else {
            HttpUtils utils = new HttpUtils();
            utils.configCurrentHttpCacheExpiry(10);
            utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Flag 0 routes the body to the exam-building branch of processData.
                    processData(responseInfo.result, 0);
                }

                // On failure nothing on screen changes and the pager stays empty.
                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }

    }

    private void processData(String json, int flag2) {
        switch (flag2) {
            case REVIEW:
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String flag = jsonObject.getString("flag");
                    // Pages are built only when "flag" is "1" and "info" is non-empty; the whole
                    // body is then mapped by Gson into QuestMode, not just "info".
                    if (flag.equals("1")) {
                        String info = jsonObject.getString("info");
                        if (!TextUtils.isEmpty(info)) {
                            Gson gson = new Gson();
                            questmode = gson.fromJson(json, QuestMode.class);

                            if (questmode != null) {
                                pages = new ArrayList<>();
                                exams = questmode.info.exam;
                                // With a single question the first page is also the last, so
                                // submit is shown at once.
                                if (exams.size() == 1) {
                                    tv_submit.setVisibility(View.VISIBLE);
                                }
                                // tv_one shows the current question number and tv_stop the total,
                                // each with a trailing space for layout.
                                tv_one.setText("1 ");
                                tv_stop.setText(exams.size() + " ");
                                exam_hash = questmode.info.exam_hash;
                                timestamp = questmode.info.timestamp;
                                for (int i = 0; i < exams.size(); i++) {
                                    answers = exams.get(i).answer;
                                    // Each page gets its own index, the full exam list, that
                                    // question's answers, the lesson id, the shared answer map and
                                    // this activity as its submit listener.
                                    Questionspage page = new Questionspage(i, exams, answers,lessonId,questionMap,this);
                                    pages.add(page);
                                }
                                MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter();
                                viewpager.setAdapter(adapter);
                                viewpager.setCurrentItem(0);
                                viewpager.setOnPageChangeListener(this);
                                // The listener is attached after setCurrentItem(0), so this
                                // explicit call sets the counter, arrows and submit button for the
                                // first page.
                                onPageSelected(0);
                                return;
                            }
                        }

                    } else {
                        // Any flag other than "1" shows the server's "info" text and the
                        // placeholder. If flag is "1" but info is empty or parsing yields null,
                        // control falls to break and nothing is shown.
                        String info = jsonObject.getString("info");
                        ll_user.setVisibility(View.GONE);
                        viewpager.setVisibility(View.GONE);
                        tv_tag.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    // A malformed reply, or one missing "flag" or "info", is only logged and the
                    // screen is left as it was.
                    e.printStackTrace();
                }
                break;


        }

    }


    /**
     * Serves the page root views directly, so the object returned for a position is that view
     * itself.
     */
    public class MyFragmentPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return pages.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because instantiateItem returns the same view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built once and kept in the list; destroyItem removes the root view from
            // the container so it can be added again when the page returns.
            Questionspage pager = pages.get(position);
            container.addView(pager.mRootView);
            return pager.mRootView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 弹出对话框
     *
     * @param flag 标记
     */
    private void showSelectDialog(int flag) {
        // flag 0 builds the leave-to-review confirmation and flag 1 the submit confirmation; other
        // values create nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (flag) {
            case 0:
                View view = View.inflate(this, R.layout.look_dialog, null);
                TextView tv_cancel_btn = (TextView) view.findViewById(R.id.tv_cancel_btn);
                TextView tv_ok_btn = (TextView) view.findViewById(R.id.tv_ok_btn);
                tv_cancel_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tv_ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When opened from the ability screen, confirming first starts
                        // PlayActivity with the lesson. In every case this activity then finishes.
                        if(fromAbility){
                            Intent intent = new Intent(QuestionsActivity.this,PlayActivity.class);
                            intent.putExtra("lessons",lessons);
                            startActivity(intent);
                        }
                        finish();
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setView(view, 0, 0, 0, 0);
                dialog.show();
                break;
            case 1:
                // The answers are serialized when the dialog opens, so the posted JSON reflects
                // questionMap at that moment.
                json = createJson();
                View view1 = View.inflate(this, R.layout.quest_dialog, null);
                TextView tv_cancel_btn1 = (TextView) view1.findViewById(R.id.tv_cancel_btn);
                TextView tv_ok_btn1 = (TextView) view1.findViewById(R.id.tv_ok_btn);
                tv_cancel_btn1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tv_ok_btn1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming sends the POST; the result is handled by the one-argument
                        // processData.
                        getDataNet("https://dev.coursehub.example/edu/index.php?r=api/exam/post");
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setView(view1, 0, 0, 0, 0);
                dialog.show();
                break;

        }

    }

    private void getDataNet(String url) {
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(10);
        RequestParams params = new RequestParams();
        // Form body: the start reply's hash and timestamp, the lesson id, the answers JSON from
        // createJson and the login token.
        params.addBodyParameter("exam_hash", exam_hash);
        params.addBodyParameter("lesson", lessonId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("exam", json);
		params.addBodyParameter("token", MainActivity.token);

        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Calls the one-argument overload, which parses the submit result rather than exam
                // data.
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    protected void processData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String flag = jsonObject.getString("flag");
            // On "1", "info" is itself JSON text and is parsed again for "points". For example,
            // info {"points":"5"} makes the dialog read 获得物留客积分5个.
            if (flag.equals("1")) {
                String info = jsonObject.getString("info");
                JSONObject jsonObject2 = new JSONObject(info);
                points = jsonObject2.getString("points");
                showSuccessDialog();
            } else if (flag.equals("0")) {
                // If "info" is missing, this throws and the failure dialog is skipped; flags other
                // than "1" or "0" show nothing.
                jsonObject.getString("info");
                showFailDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String createJson() {
        try {

            JSONObject jsonObject = new JSONObject();
            // For each index i, the key is exams[i].questionId and the value is questionMap[i].
            // For example, ids "a","b" with answers {0:"x",1:"y"} give {"a":"x","b":"y"}.
            for (int i = 0; i < exams.size(); i++) {
                String hashString = questionMap.get(i);
                 questionId = exams.get(i).questionId;
                // With org.json, putting a null value removes the key, so an unanswered index is
                // left out. The questionId field ends holding the last question's id.
                jsonObject.put(questionId, hashString);
            }
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(final int position) {
        pagePosition = position;
        tv_one.setText(position+1 + " ");
        // Submit is shown only on the last page. With 5 questions, position 4 shows "5 ", shows
        // submit and hides the next arrow.
        if(position+1==exams.size()){
            tv_submit.setVisibility(View.VISIBLE);
        }else {
            tv_submit.setVisibility(View.GONE);
        }
        // Restores the page's selection from the shared map; an unanswered index passes null.
        pages.get(position).setSelectButton(questionMap.get(position));
        if(position==0){
            // INVISIBLE, not GONE, keeps the arrow's space so the layout does not shift at either
            // end.
            iv_previous.setVisibility(View.INVISIBLE);
        }else {
            iv_previous.setVisibility(View.VISIBLE);
        }
        if(position+1 == exams.size()){
            iv_next.setVisibility(View.INVISIBLE);
        }else {
            iv_next.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                // Submitting is blocked with a toast until the map holds as many answers as there
                // are questions.
                if(questionMap.size()<exams.size()){
                    Toast.makeText(this,"您还未答完题...",Toast.LENGTH_SHORT).show();
                }else {
                    showSelectDialog(1);
                }

                break;
            case R.id.iv_explain:
                PrefUtils.putBoolean(this,"explain_questions",true);
                iv_explain.setVisibility(View.GONE);
                break;
            case R.id.tv_review:
                // Logs an analytics event before asking whether to leave for review.
                MobclickAgent.onEvent(this,"XX_Video_Review");
                showSelectDialog(0);
                break;
            case R.id.iv_previous:
                // The arrows are hidden at the first and last pages, so these steps stay within 0
                // to exams.size()-1.
                viewpager.setCurrentItem(pagePosition-1);
                break;
            case R.id.iv_next:
                viewpager.setCurrentItem(pagePosition+1);
                break;

        }

    }
//1>答题失败弹出框
    /**
     * 创建失败的对话框
     */
    protected void showFailDialog() {
        // Offers three exits after a failed submit: retry, look (finishes only this activity), or
        // return (also finishes PlayActivity).
        AlertDialog.Builder failBuilder = new AlertDialog.Builder(this);
        fail_view = View.inflate(this, R.layout.fail_dialog, null);
        TextView tv_again = (TextView) fail_view.findViewById(R.id.tv_again);
        TextView tv_look = (TextView) fail_view.findViewById(R.id.tv_look);
        TextView tv_return = (TextView) fail_view.findViewById(R.id.tv_return);
        //重试的点击事件
        tv_again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(QuestionsActivity.this,"XX_DaTi_ChongShi");
                // Retry reloads the same lesson's exam with all answers cleared.
                refresh();
                fail_dialog.dismiss();
            }
        });
        //查看答案的点击事件
        tv_look.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                fail_dialog.dismiss();
            }
        });
        //返回点击事件
        tv_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // PlayActivity is looked up by name in ActivityTaskManager and finished only if it
                // is registered.
                PlayActivity activity = (PlayActivity) ActivityTaskManager.getInstance().getActivity("PlayActivity");
                if (activity != null) {
                    activity.finish();
                }
                finish();
                fail_dialog.dismiss();

            }
        });
        fail_dialog = failBuilder.create();
        // Not cancelable, and the key listener consumes the back key, so one of the three buttons
        // must be used.
        fail_dialog.setCancelable(false);
        fail_dialog.setCanceledOnTouchOutside(false);
        fail_dialog.setView(fail_view, 0, 0, 0, 0);
        fail_dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        fail_dialog.show();
    }

    //2>成功
    /**
     * 创建成功后的对话款
     */
    protected void showSuccessDialog() {
        AlertDialog.Builder successBuilder = new AlertDialog.Builder(this);
        success_view = View.inflate(this, R.layout.success_dialog, null);
        TextView tv_catalog = (TextView) success_view.findViewById(R.id.tv_catalog);
        TextView tv_ability = (TextView) success_view.findViewById(R.id.tv_ability);
        TextView tv_content = (TextView) success_view.findViewById(R.id.tv_content);
        // Shows the points value parsed from the submit reply.
        tv_content.setText("获得物留客积分" + points + "个");
        //1.1目录的点击事件
        tv_catalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catalog closes PlayActivity if registered, then this activity, leaving whatever
                // screen lies beneath them.
                PlayActivity activity = (PlayActivity) ActivityTaskManager.getInstance().getActivity("PlayActivity");
                if (activity != null) {
                    activity.finish();
                }
                finish();
                success_dialog.dismiss();
            }
        });
        //1.2我的能力点的点击事件
        tv_ability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the registered MainActivity to page 2, then brings it forward with an
                // intent before finishing.
                MainActivity activity = (MainActivity) ActivityTaskManager.getInstance().getActivity("MainActivity");
                activity.setSelectPage(2);
                Intent intent = new Intent(QuestionsActivity.this, MainActivity.class);
                startActivity(intent);
                success_dialog.dismiss();
                finish();
            }
        });
        success_dialog = successBuilder.create();
        success_dialog.setCancelable(false);
        // In Android, setCanceledOnTouchOutside(true) also makes the dialog cancelable, so an
        // outside tap closes it even though back is consumed.
        success_dialog.setCanceledOnTouchOutside(true);
        success_dialog.setView(success_view, 0, 0, 0, 0);
        success_dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        success_dialog.show();
    }

    public void refresh() {
        // Hides submit and clears every stored answer; the refetch then rebuilds pages and adapter
        // through processData.
        tv_submit.setVisibility(View.GONE);
        questionMap.clear();
        getDataFromNet("https://dev.coursehub.example/edu/index.php?r=api/exam/start/lesson/"+lessonId+"/token/"+MainActivity.token);
    }

    @Override
    public void setSubmit() {
        // Called back by pages; marks submit as selected once the answer count reaches the
        // question count, and nothing here clears that state.
        if(questionMap.size()==exams.size()){
            tv_submit.setSelected(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing and session analytics start here and are ended in onPause.
        MobclickAgent.onPageStart("答题页面"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("答题页面");
        MobclickAgent.onPause(this);
    }
}
