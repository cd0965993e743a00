/*
 * Central table of server addresses, each built from a host root (BASE or BASE1, identical here)
 * plus a path suffix, joined when the class initializes. Callers complete an address in one of two
 * ways: by appending an id, uid or token to entries ending in a segment such as /id/ or /qid/, or
 * by passing arguments to String.format for entries holding %s. Final fields built only from
 * constants are compile-time constants that get inlined into calling classes, while non-final ones
 * are read at run time and can be reassigned.
 */
package com.valritia.wuliuke.global;

public class GlobalConstants {
    /**
     * BASE and BASE1 hold the same root, so which one an entry uses decides which field must
     * change to move it; suffixes are appended directly after the trailing slash.
     */
    public static final String BASE="https://edu-server.example/";
    /**
     * A full literal rather than built from BASE, so changing BASE leaves it untouched.
     */
    public static final String BASE_URL="https://edu-server.example/edu/index.php?r=api/public/index";
    public static final String SEARCH_COURSE_URL="https://edu-server.example/";
    /**
     * Not final, so it is computed once at class initialization and any later reassignment is seen
     * by every reader; it resolves to the same address as GET_OCCUPATION_URL.
     */
    public static String POST_URL=GlobalConstants.BASE+"edu/index.php?r=api/public/index/type/getstationtag";//岗位信息
    public static final String BASE1="https://edu-server.example/";
    /**
     * The caller appends the order id after the trailing /id/, e.g. CREATE_ORDER_URL + 42 gives
     * .../CreateOrder/id/42.
     */
    public static String CREATE_ORDER_URL=GlobalConstants.BASE1+"edu/index.php?r=api/auth/CreateOrder/id/";//创建订单
    public static String GET_PAY_DATA_URL=GlobalConstants.BASE1+"edu/index.php?r=api/auth/BeforePay/id/";//拉起支付
    public static String GET_ORDER_STATE_URL=GlobalConstants.BASE1+"edu/index.php?r=api/auth/checkorder/id/";//订单状态
    /**
     * These two are full literals independent of BASE, with the lesson id appended at the end.
     */
    public static final String PRAISE_URL = "https://edu-server.example/edu/index.php?r=api/auth/index/type/lessonpraise/id/";// 点赞
    public static final String PRAISESTATE_URL = "https://edu-server.example/edu/index.php?r=api/auth/index/type/getvideourl/id/";// 点赞状态
    /**
     * The %s takes a uid through String.format; plain concatenation would leave the placeholder in
     * the address.
     */
    public static String ABILITY_PAGE_OTHER_URL = "https://edu-server.example/edu/index.php?r=api/public/index/type/getuserpoints/uid/%s";
    public static String PLAY_RECORD_URL=GlobalConstants.BASE+"edu/index.php?r=api/auth/index/type/getplayrecord/";
    public static String PAY_RECORD_URL=GlobalConstants.BASE+"edu/index.php?r=api/auth/index/type/getbuyrecord/";
    /**
     * The token fills the single %s, e.g. String.format(MESSAGE_URL, token) ends in /token/
     * followed by that token.
     */
    public static String MESSAGE_URL=GlobalConstants.BASE+"edu/index.php?r=api/push/getlist/os/ANDROID/token/%s";
    /**
     * Argument order matters: the first %s is pid and the second is uid.
     */
    public static String MESSAGE_READED_URL=GlobalConstants.BASE+"edu/index.php?r=api/public/index/type/returnread/os/ANDROID/pid/%s/uid/%s";
    public static String MESSAGE_NUM_URL=GlobalConstants.BASE+"edu/index.php?r=api/push/GetMsgNum/os/ANDROID/token/%s";
    public static final String CHECK_TOKEN=BASE+"edu/index.php?r=api/public/checktoken";//token认证
    /**
     * The message id is appended after /id/.
     */
    public static final String DEL_MSG_URL = GlobalConstants.BASE+"edu/index.php?r=api/push/doDel/id/";//删除消息
    public static final String MESSAGE_DETIL_URL=GlobalConstants.BASE+"edu/index.php?r=api/push/getinfo/id/";//消息明细

    /**
     * The three ranking entries differ only in the did segment: 1 for information, 2 for users and
     * 3 for courses; only the user list takes a uid, through %s.
     */
    public static String RANKING_USER_URL=BASE+"edu/index.php?r=api/public/index/type/getdesclist/did/2/uid/%s";//积分排行---用户
    public static String RANKING_INFORMATION_URL=BASE+"edu/index.php?r=api/public/index/type/getdesclist/did/1";//积分排行---资讯
    public static String RANKING_COURSE_URL=BASE+"edu/index.php?r=api/public/index/type/getdesclist/did/3";//积分排行---课程
    public static final String SEARCH_HOT_WORD_URL=BASE+"edu/index.php?r=api/public/index/type/gethotkey/";//热门搜索
    public static final String SEARCH_URL=BASE+"edu/index.php?r=api/public/index/type/returnsearch/";//搜索结果
    /**
     * Static pages used as they are; WLK_XY and USER_XY resolve to the same page.
     */
    public static final String WLK_XY = BASE+"edu/html/UseAgree.html";
    public static final String SF_BZ = BASE+"edu/html/LegalProtocol.html";
    public static final String LX_ME = BASE+"edu/html/ContactUs.html";
    public static String DYNAMIC_URL=BASE+"edu/index.php?r=api/public/index/type/getdynamic";//精彩视觉
    /**
     * Three placeholders, filled in the order uid, aid, status; the state query below takes only
     * uid and aid.
     */
    public static String DYNAMIC_PRAISE_URL=BASE+"edu/index.php?r=api/public/index/type/getuserpraise/uid/%s/aid/%s/status/%s";//精彩视觉点赞
    public static String DYNAMIC_PRAISESTATE_URL=BASE+"edu/index.php?r=api/public/index/type/getuserpraisestatus/uid/%s/aid/%s";//精彩视觉点赞状态
    /**
     * Recharge entries mix the BASE1 and BASE roots, so changing one root moves only part of these
     * addresses.
     */
    public static String PAYORDER_URL=BASE1+"edu/index.php?r=api/auth/index/type/androidrecharge";//创建订单获取orderid
    public static String _CREATEORDER_URL=BASE+"edu/index.php?r=api/auth/creatrechorder/";//创建订单获取orderinfo
    public static String ALIPAY_RESULT_URL=BASE1+"/edu/index.php?r=api/auth/checkrecharge";//支付成功返回结果
    public static String USERGOLD_URL=BASE1+"edu/index.php?r=api/auth/index/type/getusergold/";//用户当前sc
    public static String PAYRECORDS_URL=BASE1+"edu/index.php?r=api/auth/index/type/getmyincomelog/";//收入支出记录
    public static final String USER_XY=BASE+"edu/html/UseAgree.html";
    /**
     * WIDTHDRAW_URL and WIDTHDROW_URL hold identical addresses, and reassigning one leaves the
     * other unchanged.
     */
    public static String WIDTHDRAW_URL=BASE1+"edu/index.php?r=api/auth/index/type/getuserwithdraw";//提现
    public static String BACKCARDINFOR_URL=BASE1+"edu/index.php?r=api/public/index/type/getbankinfo/";//银行卡信息
    public static String ADDBACKCARD_URL=BASE1+"edu/index.php?r=api/public/index/type/useraddbankinfo/";
    public static String JIANGHU_ALL_URL=BASE+"edu/index.php?r=api/public/index/type/getqustionall";//江湖全部提问
    public static String JIANGHU_UPLOADE_URL=BASE+"edu/index.php?r=api/auth/index/type/uploade";//上传图片
    public static String JIANGHU_POSTMSG_URL=BASE+"edu/index.php?r=api/public/index/type/addforumcontent";//发表江湖
    public static String JIANGHU_MY_BUFA_URL=BASE1+"edu/index.php?r=api/public/index/type/myissue";
    public static String JIANGHU_ADDATTENTION_URL=BASE+"edu/index.php?r=api/public/index/type/forumattention";//收藏江湖问题
    public static String JIANGHU_REPLY_ZAN_URL=BASE+"edu/index.php?r=api/public/index/type/replypraise";
    /**
     * The question id is appended after /qid/.
     */
    public static String REPLAYLIST_URL=BASE1+"edu/index.php?r=api/public/index/type/getreply/qid/";//江湖回复列表
    /**
     * Final and built only from constants, so calling classes hold an inlined copy and must be
     * recompiled to see a changed BASE.
     */
    public static final String GET_OCCUPATION_URL=BASE+"edu/index.php?r=api/public/index/type/getstationtag";//岗位标签
    public static final String FEEDBACK_URL= BASE+"edu/index.php?r=api/public/feedback";//反馈匿名
    public static final String FEEDBACK_CONTENT = BASE+"edu/index.php?r=api/auth/index/type/refeedback"; //反馈详情获取
    public static final String CJ_WT = BASE+"edu/html/CommonProblem.html"; //常见问题
    /**
     * The platform value android is fixed in the path rather than supplied by the caller.
     */
    public static final String UPDATE = BASE+"edu/index.php?r=api/public/appinit/ua/android";//更新信息

    public static String GETVCODE_URL=BASE1+"edu/index.php?r=api/public/index/type/getwithdrawcode";//提现验证码
    public static String VERIFY_URL=BASE1+"edu/index.php?r=api/public/index/type/chkwithdrawcode";//提现验证码
    public static String WIDTHDROW_URL=BASE1+"edu/index.php?r=api/auth/index/type/getuserwithdraw";
    public static String REMOVEBACKINFOR_URL=BASE1+"edu/index.php?r=api/public/index/type/getunwrapbank";//解除绑定银行卡
    public static String REMOVEBACKINFORVCODE_URL=BASE1+"edu/index.php?r=api/public/index/type/chkunwrapbank";//解除绑定验证码

    public static String REMOVE_URL=BASE1+"edu/index.php?r=api/public/index/type/relievebank";//解除绑定
    /**
     * Same path as USERINFO_URL, but built on BASE1 instead of BASE.
     */
    public static String USERINFOR_URL=BASE1+"edu/index.php?r=api/auth/index/type/getuserinfo";//用户信息
    /**
     * Both expect the user id appended after /uid/, e.g. REPLAY_FOCUS_URL + uid.
     */
    public static String REPLAY_FOCUS_URL=BASE+"edu/index.php?r=api/public/index/type/myreply/uid/";//我的回复
    public static String MY_OBTAIN_URL=BASE+"edu/index.php?r=api/public/index/type/myobtain/uid/";//用户收藏的问题
    public static String REQUEST_QUESTION_URL=BASE+"edu/index.php?r=api/public/index/type/getquestioninfo/qid/";//问题详情
    /**
     * Takes the question id appended after /id/, and uses the sharephone route rather than the api
     * route the other entries use.
     */
    public static String JIANGHU_SHARE_URL=BASE+"edu/index.php?r=sharephone/sharephone/index/id/";//江湖分享
    /**
     * The course id is appended after cid/ here and after courseid/ in CURRICULUM_URL.
     */
    public static final String COURSECATALOGUE_URL = BASE+"edu/index.php?r=api/public/index/type/getcourse/cid/"; // 课程目录地址
    public static final String CURRICULUM_URL = BASE + "edu/index.php?r=api/public/getlessonlist/courseid/";//课程详情
    public static final String SUBMITUSERINFO_URL = BASE+"edu/index.php?r=api/auth/index/type/PostUserInfo"; //提交用户基本信息
    public static final String STUDYCLASSIFY_URL=BASE+"edu/index.php?r=api/public/index/type/getcategroy";//获取我想学
    public static final String CHECK_INFO_URL=BASE+"edu/index.php?r=api/auth/index/type/checkuserinfo"; //用户是否填写完基本信息
    public static final String USERINFO_URL=BASE+"edu/index.php?r=api/auth/index/type/getuserinfo"; //用户基本信息获取
    public static final String UPDATE_URL=BASE+"edu/index.php?r=api/auth/index/type/updateuserinfo";//用户基本信息更新
    public static final String PORTRAIT_URL=BASE+"edu/index.php?r=api/auth/index/type/uploadface";//上传头像
    public static final String QUEST_URL=BASE+"edu/index.php?r=api/exam/start";//获取题目
    public static String REDPACKAGEDATA_URL=BASE+"edu/index.php?r=api/public/index/type/activityforecast";//红包活动预告
    public static String RED_SWITCH_URL=BASE+"edu/index.php?r=api/public/index/type/activityonoff";//红包活动开关
    /**
     * This address and GET_REDPACKAGEPREVIEWINFO_URL share the activityurl path; only the preview
     * and ranking entries end in /uid/ and expect a user id appended.
     */
    public static String GET_USERREDPACKAGE_URL=BASE+"edu/index.php?r=api/auth/index/type/activityurl";//用户红包活动
    public static String GET_OBTAIN_RANGE_URL=BASE+"edu/index.php?r=api/auth/index/type/activitbillboard/uid/";//红包排行榜
    public static String GET_REDPACKAGEPREVIEWINFO_URL=BASE+"edu/index.php?r=api/auth/index/type/activityurl/uid/";//红包预览数据
    public static final String SUBMIT_QUEST_URL=BASE+"edu/index.php?r=api/exam/post";//用户提交题目
    public static final String CHECKNICKNAME_URL=BASE+"edu/index.php?r=api/auth/index/type/checknickname";//验证昵称是否有相同


    /**
     * The %s is the media id, so formatting yields a path ending in .mp4; the host is a literal,
     * so changes to BASE do not reach it.
     */
    public static final String MEDIA_URL="https://edu-server.example/edu/uploads/uploadFile/Lesson/mediaId/%s.mp4";//视频路径
    /**
     * The session token is appended after /token/.
     */
    public static final String LOGOUT_URL=BASE+"edu/index.php?r=api/public/logout/token/";//退出
}
