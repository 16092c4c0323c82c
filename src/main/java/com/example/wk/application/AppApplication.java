/*
 * Sets up process-wide state when the app process starts and holds the constants the rest of the
 * app shares. onCreate does its steps in a fixed order: it turns on the push library, stores this
 * instance in a static field that getIns returns, starts the local ActiveAndroid store, and asks
 * for the message service to start. onTerminate releases the store. The screen-size helpers look
 * up the default display through the window manager on every call. Nested interfaces group the
 * constants: activity request and result codes, server method names, absolute endpoint URLs on a
 * separate host, key names for user values, and image-size levels.
 */
package com.example.wk.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.example.wk.activeandroid.ActiveAndroid;
import com.example.wk.service.MessageWKService;

/**
 * When Android creates this class as the process Application, it does so once per process, before
 * any activity, service or receiver exists. Its instance fields therefore last as long as the
 * process and go back to their defaults when the process is recreated.
 */
public class AppApplication extends Application {
    /**
     * Base address held as a constant. BIZ_TYPE entries are dotted method names rather than paths,
     * so they are not full URLs on their own, while every UMBIZ entry is already a complete URL.
     */
    public static final String ROOT_URL1 = "http://admin.campus.example/api";
    public static final String ROOT = "root";
    /**
     * Static handle to the running instance, set only in onCreate. It stays null until then, so
     * code that runs earlier in process start gets null from getIns, such as a content provider's
     * onCreate, which the platform calls before Application.onCreate.
     */
    private static AppApplication ins;

    /**
     * In-memory flag that lasts for the process lifetime. Nothing shown writes it to storage, so
     * it reads false again after the process is killed and recreated, until setHead is called.
     */
    private boolean isHead = false;

    /**
     * Plain read of the flag. Because getIns hands out the single instance, every caller in the
     * process sees the same value.
     */
    public boolean isHead() {
        return isHead;
    }

    /**
     * Overwrites the shared flag for the whole process. Any screen that reads isHead afterwards
     * sees the new value, whichever screen set it.
     */
    public void setHead(boolean isHead) {
        this.isHead = isHead;
    }

    /**
     * Runs once on the main thread at process start, before any activity of this process is
     * created. Screens can therefore assume the push setup, the singleton and the local store are
     * ready.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init so the setting is already in effect when init runs.
        JPushInterface.setDebugMode(true);
        // Initializes the push library with the Application as its context. That context lives for
        // the whole process rather than for any single screen.
        JPushInterface.init(this);
        // Published before the store and service steps. From here on, getIns returns this instance
        // to any code those steps reach.
        ins = this;
        // Sets up the ActiveAndroid persistence layer with the Application context. Model reads or
        // writes must come after this call, and the call is undone in onTerminate.
        ActiveAndroid.initialize(this);
        // startService only posts a request. The service's own onCreate runs later on the main
        // thread, after this method returns, so by then ins and the store are already set. The
        // Intent carries no extras.
        startService(new Intent(this, MessageWKService.class));

    }

    /**
     * Pairs with onCreate: it releases what ActiveAndroid.initialize set up. super is called
     * before the release.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        ActiveAndroid.dispose();
    }

    /**
     * 获取全局Application对象
     */
    public static AppApplication getIns() {
        // Returns the instance stored by onCreate, or null if called before it ran. A caller that
        // keeps the result holds the process-wide Application, not any activity.
        return ins;
    }

    /**
     * Looks up the window manager on every call instead of caching it, so the result reflects the
     * display as it is now. Using the Application context means no activity is needed.
     */
    public int getWindowWidth() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display. Display sizes follow the current rotation, so
        // width and height swap roles when the device turns.
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Separate lookup from getWindowWidth. A caller that needs width and height from one reading
     * can take both from the Display returned by getDefaultDisplay.
     */
    public int getWindowHeight() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public Display getDefaultDisplay() {
        // Returns the Display itself for callers that need more than its size, such as rotation or
        // metrics, using the same lookup as the two size helpers.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /**
     * 系统内部跳转页面请求code
     */
    public interface REQUEST_CODE {
        /**
         * Request codes run from 10000 to 10007 and each value is distinct, so onActivityResult
         * can tell which request returned. All stay below 65535, the limit that support-library
         * activities put on request codes.
         */
        int REQ_FOR_ID = 10001;
        /**
         * Same name as RESULT_CODE.FINISH but a different value, 10000 against 1. Keep the
         * interface prefix when referring to either, since the two can't be swapped.
         */
        int FINISH = 10000;
        int CHOOSE_IMG = 10002;
        int MODIFY_PHONENUM = 10003;
        int GET_CODE = 10004;
        int REFRESH = 10005;
        int GET_TEXT = 10006;
        int TO_NEW_ALBUM = 10007;
    }

    /**
     * 系统内部点击页面返回调用finish()时携带参数
     */
    public interface RESULT_CODE {
        /**
         * Result codes start at 1, which equals Activity.RESULT_FIRST_USER. None of them collides
         * with RESULT_OK (-1) or RESULT_CANCELED (0), which the platform returns itself, for
         * example when the user presses back.
         */
        int FINISH = 1;
        int NOTFINISH = 2;
        int SUCCESS = 3;
        int DELETE = 4;
    }

    /**
     * 接口命名
     */
    public interface BIZ_TYPE {

        // 获取班级人员的孩子座机、家庭电话的列表
        String GET_PHONE_LIST = "com.api.v2.address.find";
        // PC端按部门查询教职工信息
        String DEPARTMENT_STAFF_FIND = "com.api.v1.department.staff.find";
        // PC端按部门查询备课老师
        String DEPARTMENT_ONE_STAFF_FIND = "com.api.v1.department.staff.one.find";
        // PC端获取部门列表
        String DEPARTMENT_FIND = "com.api.v1.teacher.department.find";
        /**
         * Binding and unbinding share the user.session.control resource and differ only in the
         * last word, create versus remove. Like every entry in this interface, the value is an
         * exact method name that starts with com.api. and a version segment, which must match
         * character for character.
         */
        String GET_BINDING = "com.api.v2.user.session.control.create";
        String GET_UNBINDING = "com.api.v2.user.session.control.remove";
        // 获取学校年极列表
        String GET_SCHOOL_GRADE = "com.api.v1.user.grade.class.find";
        // 获取学校超级管理员介绍
        String GET_HEAD_SCHOOL = "com.api.v1.headmaster.school.find";
        // 获取学校年极之下班级列表
        String GET_SCHOOL_CLASS = "com.api.v1.get.class.find";
        // 获取教职工列表
        String GET_TEACHER_LIST = "com.api.v1.get.teacher.find";
        // 根据姓名模糊查询教职工列表
        String GET_SEARCH_TEACHER = "com.api.v1.get.teacher.name.find";
        // 获取功能模块列表
        String GET_MENU_LIST = "com.api.v2.app.module.find";
        // 手机视频列表查询
        String GET_VIDEO_LIST = "com.api.v1.video.find";
        // 手机视频类型获取
        String GET_VIDEO_TYPE = "com.api.v1.videotype.find";
        // 视频保持连接
        String GET_VIDEO_KEEP = "com.api.v1.video.control.modify";
        // 视频请求
        String GET_VIDEO_ENALBE = "com.api.v1.video.control.create";
        // 视频退出接口
        String GET_VIDEO_EXIT = "com.api.v2.video.control.delete";
        // 获取校本课程菜单
        String GET_RECREATION_MENU = "com.api.v1.edutainment.type.find";
        // 获取校本课程列表
        String RECREATION_LIST_FIND = "com.api.v1.edutainment.find";
        // 获取校本课程详细信息
        String RECREATION_DETAIL_FIND = "com.api.v1.edutainment.detail";
        // 移动端获取点赞列表
        String THUMB_LIST_FIND = "com.api.v1.user.favorite.edutainment.find";
        // 创建点赞接口
        String RECREATION_FAVORITE_CREATE = "com.api.v1.user.favorite.create";
        // 删除点赞接口
        String THUMB_DELETE = "com.api.v1.user.favorite.remove";

        // 学校图集列表
        String SCHOOL_PHOTO_FIND = "com.api.v1.school.photo.find";
        // 创建学校图集
        String SCHOOL_ALBUM_CREATE = "com.api.v1.school.album.create";
        // 删除学校图集
        String SCHOOL_ALBUM_DELETE = "com.api.v1.school.album.remove";
        // 修改学校图集
        String SCHOOL_ALBUM_MODIFY = "com.api.v1.school.album.modify";
        // 增加学校照片
        String SCHOOL_PHOTO_CREATE = "com.api.v1.school.photo.create";
        // 删除学校照片
        String SCHOOL_PHOTO_DELETE = "com.api.v1.school.photo.remove";

        // 学校相册查询
        String GET_SCHOOL_PHOTO_LIST = "com.api.v1.school.album.find";
        // 获取公告列表
        String GET_NOTICE_LIST = "com.api.v2.class.notice.find";
        // 创建公告
        String GET_NOTICE_CREATE = "com.api.v2.class.notice.create";
        // 获取公告接收者统计
        String GET_NOTICE_TONGJI = "com.api.v1.class.notice.receiver.find";
        // 获取OA公告接收者
        String GET_OA_NOTICE_RECEIVER = "com.api.v1.office.notice.receiver.find";
        // 获取公告详情
        String GET_NOTICE_DETAIL = "com.api.v1.class.notice.detail";
        // 获取OA公告详情
        String GET_OA_DETAIL = "com.api.v1.office.notice.detail";
        // 创建OA公告
        String OFFICE_NOTICE_CREATE = "com.api.v2.office.notice.create";
        // 教师发送公告
        String TEACHER_OA_SEND = "com.api.v3.office.notice.headmaster.create";
        // 通知家长群催
        String PARENT_OA_SEND = "com.api.v2.class.notice.headmaster.hurry.create";
        // 给家长发送一条通知
        String PARENT_OA_SEND2 = "com.api.v1.class.notice.headmaster.one.create";
        // 获取公告回复列表
        String GET_NOTICE_REPLY = "com.api.v1.class.notice.detail.reply";
        // 获取OA回复列表
        String GET_OA_REPLY = "com.api.v1.office.notice.detail.reply";
        // 发送公告回复
        String SEND_NOTICE_REPLY = "com.api.v1.class.notice.reply.create";
        // 发送OA公告回复
        String SEND_OA_REPLY = "com.api.v1.office.notice.reply.create";
        // 删除公告
        String DELETE_NOTICE = "com.api.v1.class.notice.remove";
        // 删除OA公告
        String DELETE_OA = "com.api.v1.office.notice.id.remove";
        // 创建讨论
        String UPLOAD_DISCUSS = "com.api.v1.class.forum.post.create";
        // 获取讨论列表
        String GET_NEW_DISCUSS_LIST = "com.api.v1.new.forum.post.find";
        // 获取讨论列表
        String GET_DISCUSS_LIST = "com.api.v2.class.forum.post.find";
        // 删除讨论
        String MY_DISCUSS_DELETE = "com.api.v1.class.forum.post.remove";
        // 上传讨论的评论
        String UPLOAD_COMMIT = "com.api.v1.class.forum.reply.create";
        // 删除讨论的评论
        String MY_COMMIT_DELETE = "com.api.v1.class.forum.reply.remove";
        // 获取讨论列表(查询该用户发布的讨论)
        String MY_DISCUSS_FIND = "com.api.v1.class.forum.post.user.find";
        // 获取评论列表
        String GET_COMMIT = "com.api.v1.class.forum.reply.find";
        // 修改用户信息
        String UPDATE_USERINFO = "com.api.v2.user.modify";
        // 获取当前用户信息
        String GET_MY_MAIN = "com.api.v1.user.self.find";
        // 获取其他用户信息
        String GET_OTHER = "com.api.v1.user.find";
        // 修改班级照片
        String MODIFY_PHOTOS = "com.api.v1.grow.my.class.modify";
        // 修改我的梦想
        String MODIFY_SIGN = "com.api.v1.grow.my.dream.modify";
        // 登录
        String LOGIN = "com.api.v2.user.login";
        // 登陆注册
        String LOGIN_REG = "com.api.v1.xxt.islegaluser";
        // 获取短信最大长度
        String GET_PROPERTIES = "com.api.v1.sms.max.length";
        // 增加留言本
        String UPLOAD_COMMICATION = "com.api.v1.leave.message.create";
        // 留言列表查询
        String GET_LINKMAN = "com.api.v1.leave.message.find";
        // 留言详情查询
        String GET_COMMITATION_DETAIL = "com.api.v1.leave.message.detail";
        // 家庭信息查询
        String GET_FAMILYINFO = "com.api.v1.grow.family.find";
        // 家庭信息修改
        String MODIFY_FAMILYINFO = "com.api.v1.grow.family.modify";
        // 在家情况查询
        String GET_ATHOME = "com.api.v1.grow.family.show.find";
        // 在家情况修改
        String MODIFY_ATHOME = "com.api.v1.grow.family.show.all.modify";
        // 在校情况查询
        String GET_ATSCHOOL = "com.api.v1.grow.school.show.find";
        // 在校情况修改
        String MODIFY_ATSHCOOL = "com.api.v1.grow.school.show.all.modify";
        // 寄语查询
        String GET_JIYU = "com.api.v1.grow.teacher.advice.find";
        // 健康信息查询
        String GET_HEALTHINFO = "com.api.v1.grow.health.find";
        /**
         * Pairs with GET_HEALTHINFO above: the same grow.health resource, read with find and
         * written with modify.
         */
        String MODIFY_HEALTH = "com.api.v1.grow.health.modify";
        // 考勤查询
        String GET_ATTENDANCE = "com.api.v3.punch.record.count";
        // 成长标签查询
        String GET_CHENGZHANG_TAG = "com.api.v1.grow.tag.all.find";
        // 考勤明细查询
        String GET_ATTENDANCE_DETAIL = "com.api.v1.punch.record.detail";
        // 考勤列表查询
        String GET_ATTENDANCE_LIST = "com.api.v1.punch.record.find";
        // 老师创建考勤记录
        String CREATE_RECORD = "com.api.v2.punch.record.create.teacher";
        // 查询日期标记
        String RECORD_DAY_LIST = "com.api.v1.punch.record.day.cell.find";
        // 班主任查询日期标记
        String RECORD_TEACHER_DAY_LIST = "com.api.v1.punch.record.headmaster.teacher.find";
        // 班主任查询考勤统计
        String HEAD_TEACHER_ATTEND_TONGJI = "com.api.v2.punch.record.teacher.count";
        // 考勤视频查询
        String GET_ATTENDANCE_VIDEO = "com.api.v1.punch.record.video.find";
        // 假期指导查询
        String GET_HOLIDAY = "com.api.v1.grow.holiday.advice.find";
        // 假期指导修改
        String MODIFY_HOLIDAY = "com.api.v1.grow.holiday.advice.modify";
        // 假期计划查询
        String GET_HOLIDAY_PLAN = "com.api.v1.grow.holiday.plan.find";
        // 假期计划修改
        String MODIFY_HOLIDAYPLAN = "com.api.v1.grow.holiday.plan.modify";
        // 成长记录部分查询
        String GET_CHENGZHANG_MENU = "com.api.v2.grow.item.find";
        // 学期目标查询
        String GET_TERM_GOAL = "com.api.v1.grow.term.goal.find";
        // 学期目标修改
        String MODIFY_TERM_GOAL = "com.api.v1.grow.term.goal.modify";
        // 成长档案徽章查询
        String GET_HOMESTAR = "com.api.v1.grow.family.show.star.find";
        // 个人积分查询
        String GET_JIFEN = "com.api.v1.user.score.month.find";
        // 积分明细查询
        String GET_SCORE_DETAIL = "com.api.v1.user.score.detail.find";
        // 积分列表查询
        String GET_SCORE_LIST = "com.api.v1.user.score.list.find";
        // 积分规则查询
        String GET_SCORE_ROLE = "com.api.v1.user.score.rule.find";
        /**
         * Parallel to GET_HOMESTAR, which reads family.show.star. The two strings differ only in
         * the school versus family segment.
         */
        String GET_SCHOOLSTAR = "com.api.v1.grow.school.show.star.find";
        // 获取全部班级
        String GET_CLASS = "com.api.v1.class.find";
        // 获取班级照片
        String GET_CLASSPHOTO = "com.api.v1.grow.my.class.find";
        // 获取老师信息
        String GET_TEACHER = "com.api.v1.grow.teacher.find";
        // 获取子女信息
        String GET_STUDENTS = "com.api.v1.growth.student.find";
        // 我的梦想查询
        String GET_SIGN = "com.api.v1.grow.my.dream.find";
        // 修改成长记录
        String GROWTH_FORGOT_MODIFY = "com.api.v1.growth.record.modify";
        // 回复成长记录
        String GROWTH_REPLY = "com.api.v1.growth.reply.creat";
        // 成长记录详情
        String GROWTH_DETAIL = "com.api.v1.growth.detail";
        // 获取成长列表
        String GET_GROW_LIST = "com.api.v1.growth.find";
        // 获取学期列表
        String GET_GROWTH_TERM_LIST = "com.api.v2.grow.terms.all.find";
        // 获取成长列表二级分类
        String GET_GROWTH_ITEMS = "com.api.v2.growth.show.item.find";
        // 获取标签菜单
        String GET_RECORD_TAG = "com.api.v1.growth.record.tag.find";
        // 创建记录
        String GET_LEAVERECORD_CREATE = "com.api.v1.growth.record.creat";
        //	班级相册创建
        String CREATE_CLASS_ALBUM = "com.api.v1.class.album.create";
        // 班级相册删除
        String DELETE_CLASS_ALBUM = "com.api.v2.class.album.remove";
        // 班级相册查询
        String GET_CLASS_PHOTO = "com.api.v2.class.photo.find";
        // 班级相册分页查询
        String GET_CLASS_PHOTO_LIST = "com.api.v2.class.album.limit.find";
        // 按学校查询班级相册
        String HEAD_CLASS_PHOTO_LIST_FIND = "com.api.v1.class.album.school.find";
        // 班级相册修改
        String MODIFY_CLASS_PHOTO_NAME = "com.api.v2.class.album.modify";
        // 上传班级照片
        String UPLOAD_CLASS_PHOTO = "com.api.v1.class.photo.create";
        // 	班级照片删除
        String DELETE_CLASS_PHOTO = "com.api.v2.class.photo.remove";
        // 	班级相册点赞
        String UPLOAD_CLASS_ZAN = "com.api.v1.class.album.photo.like.create";
        // 班级相册详情添加评论
        String UPLOAD_REPLY_CLASS_PHOTO = "com.api.v1.class.album.comment.create";
        // 班级相册评论查询
        String GET_CLASS_PICTURE_DETAIL = "com.api.v1.class.album.comment.find";
        // 用户相册分页查询
        String GET_SELF_PHOTO_LIST = "com.api.v2.user.album.page.find";
        // 用户班级相册查询
        String GET_SELF_CLASS_PHOTO_LIST = "com.api.v1.user.album.class.find";
        // 相册新增
        String CREATE_ALBUM = "com.api.v1.user.album.create";
        // 相册修改
        String MODIFY_SELF_PHOTO_NAME = "com.api.v2.user.album.modify";
        // 	相册删除
        String DELETE_SLEF_ALBUM = "com.api.v1.user.album.remove";
        // 用户相册查询
        String GET_SELF_PHOTO = "com.api.v2.user.photo.find";
        // 	用户相册上传新照片
        String UPLOAD_SELF_PHOTO = "com.api.v1.user.photo.create";
        // 用户相册添加评论
        String UPLOAD_REPLY_SELF_PHOTO = "com.api.v1.user.album.comment.create";
        // 相册点赞
        String UPLOAD_SELF_ZAN = "com.api.v1.user.photo.like.create";
        // 用户相册删除照片
        String DELETE_PHOTO = "com.api.v2.user.photo.delete";
        // 相册详情评论查询
        String GET_SELF_PICTURE_DETAIL = "com.api.v1.user.album.comment.find";
        // 获取版本信息
        String GET_NEW_VERSION = "com.api.v1.version.find";

        // 课程表获取
        // 获取课程表数据V3
        String GET_COURSE_LIST = "com.api.v3.course.schedule.find";
        // 创建课程表数据
        String CREATE_COURSE = "com.api.v1.course.schedule.create";
        // 获取课程表数据
        String GET_COURSE = "com.api.v1.course.schedule.detail";
        // 获取最新一天课程表数据
        String GET_COURSE_LAST = "com.api.v2.course.schedule.new";
        // 修改课程表数据
        String MODIFY_COURSE = "com.api.v2.course.schedule.modify";

        // 食谱分类提交
        String CREATE_DISH = "com.api.v4.daily.recipe.create";
        // 今日食谱查询
        String GET_DISH = "com.api.v1.daily.recipe.detail";
        // 最新食谱查询
        String GET_DISH_LAST = "com.api.v1.daily.recipe.new";
        // 获取食谱列表
        String GET_DISH_LIST = "com.api.v2.daily.recipe.find";
        // 食谱修改
        String MODIFY_DISH = "com.api.v3.daily.recipe.modify";

        // 获取校园简介
        String GET_SCHOOL_INTRODUCE = "com.api.v1.school.introduction.find";
        /**
         * Holds the same string as GET_SCHOOL_INTRODUCE, so both names reach one server method.
         * Because the values are equal, they cannot both be case labels in one switch on the
         * string.
         */
        String GET_SCHOOLINFO = "com.api.v1.school.introduction.find";
        // 获取校园新闻列表
        String GET_SCHOOL_NEWS = "com.api.v1.school.news.find";
        // 获取校园新闻详情
        String GET_SCHOOL_NEWS_DETAIL = "com.api.v1.school.news.detail";
        // 获取系统公告列表
        String GET_SYSTEM_NOTICE_LIST = "com.api.v1.notice.find";
        // 获取校园公告
        String GET_SCHOOL_NOTICE = "com.api.v1.school.notice.find";
        // 获取校园公告详情
        String GET_SCHOOL_NOTICE_DETAIL = "com.api.v1.school.notice.detail";
        // 获取头委公告列表
        String GET_NOTICE_LIST_HEAD = "com.api.v2.headmaster.class.notice.find";
        // 获取自己发送的公告列表
        String GET_NOTICE_LIST_HEAD_SELF = "com.api.v2.headmaster.class.notice.school.self.find";
        // 获取超级管理员转发列表
        String GET_NOTICE_LIST_SCHOOL = "com.api.v2.headmaster.class.notice.school.find";
        // 获取办公公告列表
        String GET_OA_LIST = "com.api.v2.office.notice.find";
        // 获取支付交易信息
        String GET_PAY_INFO = "com.api.v1.alipay.trade";
        /**
         * Version 1 of the order-creation call. CREATE_PAY_INFO below is version 2 of the same
         * alipay.create name, and the two strings differ only in that digit.
         */
        String CREATE_PAY = "com.api.v1.alipay.create";
        // 创建订单请求V2
        String CREATE_PAY_INFO = "com.api.v2.alipay.create";
        // 支付结果回传
        String CREATE_PAY_TRADE_INFO = "com.api.v1.alipay.return";

        // 新增校园新闻
        String CREATE_SCHOOL_NEWS = "com.api.v1.pc.school.news.create";

        // 删除校园新闻
        String DELETE_SCHOOL_NEWS = "com.api.v1.pc.school.news.remove";

        // 修改校园新闻
        String MODIFY_SCHOOL_NEWS = "com.api.v1.pc.school.news.modify";

        // 新增校园新闻附图
        String MODIFY_SCHOOL_NEWS_ADD_PHOTO = "com.api.v1.pc.school.news.picture.create";
        // 删除校园新闻附图
        String MODIFY_SCHOOL_NEWS_DELETE_PHOTO = "com.api.v1.pc.school.news.picture.remove";
        // 新增校园简介图片
        String MODIFY_SCHOOL_INTRDUCE_PHOTO = "com.api.v1.pc.school.introduction.image.modify";
        // 修改校园简介内容
        String MODIFY_SCHOOL_INTRDUCE_CONTENT = "com.api.v1.pc.school.introduction.modify";

        // 新增校园公告
        String CREATE_SCHOOL_NOTICE = "com.api.v1.pc.school.notice.create";

        // 删除校园公告
        String DELETE_SCHOOL_NOTICE = "com.api.v1.pc.school.notice.remove";

        // 修改校园公告
        String MODIFY_SCHOOL_NOTICE = "com.api.v1.pc.school.notice.modify";
        // 获取商品列表
        String GET_COMMODITY_LIST = "com.api.v1.store.find";

        // 检查是否加入购物车
        String CHECK_SHOP_CART = "com.api.v1.store.ids.find";

        // 订单列表查询
        String GET_ORDER_LIST = "com.api.v1.store.order.find";
        // 删除订单
        String DELETE_ORDER = "com.api.v1.store.order.remove";
        // 收货地址列表查询
        String GET_ORDER_ADDRESS = "com.api.v1.store.user.address.find";
        // 修改收货地址
        String MODIFY_ORDER_ADDRESS = "com.api.v1.store.user.address.update";

        // 反馈创建
        String FEEDBACK_CREATE = "com.api.v1.user.feedback.create";

        // 修改手机号
        String MODIFY_PHONE_GET_CODE = "com.api.v1.user.mobile.tomodify";
        /**
         * Differs from MODIFY_PHONE_GET_CODE only in modify versus tomodify. Swapping the two
         * constants reaches a different server method, with no compile error.
         */
        String MODIFY_PHONE = "com.api.v1.user.mobile.modify";
        // 忘记密码身份验证
        String FORGOT_AUTH_CREATE = "com.api.v2.password.forgot.auth.create";
        // 修改密码
        String MODIFY_PASSWORD = "com.api.v2.user.password.modify";
        // 忘记密码修改密码
        String PASSWORD_FORGOT_MODIFY = "com.api.v2.password.forgot.modify";

        // 修改请假记录
        String LEAVE_RECORD_MODIFY = "com.api.v2.leave.record.modify";
        // 获取请假列表（自己的）
        String GET_LEAVE_RECORDS = "com.api.v1.leave.record.find";
        // 获取班级下所有老师的的请假
        String GET_TEACHER_LEAVE_RECORDS = "com.api.v1.leave.record.teacher.find";
        // 获取老师考勤列表
        String GET_TEACHER_ATTENDANCE_LIST = "com.api.v1.punch.record.teacher.find";

        // 添加请假申请
        String ADD_LEAVE_RECORDS = "com.api.v1.leave.record.create";

        // 微课堂接口---------------------------------
        // 获取微课堂列表
        String GET_WEIKETANG_LIST = "com.api.v1.smallclass.find";
        // 获取PC端微课堂列表
        String GET_WEIKETANG_NEW_LIST = "com.api.v1.smallclass.pcfind";
        // 创建微课堂视频信息
        String UPLOAD_WEIKETANG_INFO = "com.api.v1.smallclass.create";
        // 上传微课堂视频
        String UPLOAD_WEIKETANG_FILE = "com.api.v1.smallclass.upload.video";
        // 获取微课堂视频ID
        String GET_WEIKETANG_FILE_ID = "com.api.v1.smallclass.findId";
        // 修改微课堂信息
        String MODIFY_WEIKETANG = "com.api.v1.smallclass.modify";
        // 删除微课堂信息
        String DELETE_WEIKETANG = "com.api.v1.smallclass.delete";
        // 获取微课堂合并视频信息
        String GET_WEIKETANG_COMBINE = "com.api.v1.smallclass.uion.video";
        // 上传微课堂点赞
        String UPLOAD_WEIKETANG_ZAN = "com.api.v1.smallclass.video.like.create";
        // 获取微课堂评论及点赞列表
        String GET_WEIKETANG_REPLY = "com.api.v1.smallclass.video.comment.like.find";
        // 上传微课堂评论
        String UPLOAD_WEIKETANG_REPLY = "com.api.v1.smallclass.video.comment.create";
        // 删除微课堂评论
        String DELETE_WEIKETANG_REPLY = "com.api.v1.smallclass.video.comment.delete";

        // 智能家居接口---------------------------------
        // 获取智能家居列表
        String GET_MAP_DEVICES = "com.api.v1.smart.device.find";
        // 智能家居绑定
        String REG_BIND_MAP = "com.api.v1.smart.device.bind";
        // 手动添加设备
        String REG_MAP = "com.api.v1.smart.device.enroll";

        // 考勤列表查询V2
        String GET_ATTENDANCE_LIST_V2 = "com.api.v1.punch.record.cell.find";
        // 摄像头url
        String GET_ATT_VIDEO = "com.api.v1.camera.record.find";

        // 监控系统接口
        String MONITOR_CAMERAITEM = "com.api.v2.monitor.cameraItem";
        /**
         * The monitor names mix versions: CAMERAITEM and CAMERAALLOT use v2 and the other six use
         * v1. The last segment keeps its mixed case, such as cameraAllot, so each literal must be
         * copied exactly.
         */
        String MONITOR_CAMERAALLOT = "com.api.v2.monitor.cameraAllot";
        String MONITOR_CAMERATIMESET = "com.api.v1.monitor.cameraTimeSet";
        String MONITOR_CAMERAVIEW = "com.api.v1.monitor.cameraView";
        String MONITOR_GRADECLASSMEMBERS = "com.api.v1.monitor.gradeClassMembers";
        String MONITOR_CAMERAVIEWTIME = "com.api.v1.monitor.cameraViewTime";
        String MONITOR_CAMERACHECK = "com.api.v1.monitor.cameraCheck";
        String MONITOR_CAMERAACCOUNT = "com.api.v1.monitor.cameraAccount";

        // 查询老师
        String HEAD_TEACHER_FIND = "com.api.v1.user.teacher.find";

    }

    public interface UMBIZ {
        /**
         * Unlike BIZ_TYPE, each entry here is a complete http URL on a separate host, ending in
         * .json, so no base address is added to it.
         */
        String LOGIN = "http://candy.wherecom.com/umeox/api/member/login.json";
        String GET_REGIST_SMS = "http://candy.wherecom.com/umeox/api/common/msg.json";
        String GET_CHECK_SMS = "http://candy.wherecom.com/umeox/api/holder/bind.json";
        String SET_REGIST = "http://candy.wherecom.com/umeox/api/member/regist.json";
        String GET_DEVICE_LIST = "http://candy.wherecom.com/umeox/api/holder/list.json";
        String GET_DEVICE_SERVER = "http://candy.wherecom.com/umeox/api/server/get.json";
        String GET_REGISTCODE = "http://candy.wherecom.com/umeox/api/holder/genRegistCode.json";
        String GET_TRACKS = "http://candy.wherecom.com/umeox/api/position/list.json";
        /**
         * Identical string to GET_DEVICE_SERVER above, so either name reaches the same endpoint,
         * and the two cannot both be case labels in one switch.
         */
        String GET_SERVER_INFO = "http://candy.wherecom.com/umeox/api/server/get.json";
        String GET_HOLDER_INFO = "http://candy.wherecom.com/umeox/api/holder/detail.json";
        String GET_FAMILY_LIST = "http://candy.wherecom.com/umeox/api/family_number/list.json";
        String GET_MESSAGE_LIST = "http://candy.wherecom.com/umeox/api/log_message/list.json";
        String ADD_FAMILY_NUM = "http://candy.wherecom.com/umeox/api/family_number/add.json";
        String DELETE_FAMILY_NUM = "http://candy.wherecom.com/umeox/api/family_number/delete.json";
        String SET_FAMILY_SORT = "http://candy.wherecom.com/umeox/api/family_number/set_sort.json";
        String SET_FREQENCY = "http://candy.wherecom.com/umeox/api/holder/frequency.json";
    }

    /**
     * Key names for per-user values. The strings are case-sensitive and mixed in style: ID is Id,
     * NEWID is newId, NAME is Name and USERNAME is userName. Use each key through its constant
     * rather than retyping it.
     */
    public interface USER {

        // 用户token
        String TOKEN = "userToken";
        String ATT_IMAGE_SWITCH = "att_image_switch";
        // 是否首次登陆
        String FIRST_AUTO = "first_auto";
        // 用户id
        String ID = "Id";
        /**
         * NEWID and ID are separate keys, newId and Id, so a value stored under one never shows up
         * under the other.
         */
        String NEWID = "newId";
        // 学校id
        String SCHOOLID = "schoolId";
        // 用户姓名
        String NAME = "Name";
        // 用户名字
        String USERNAME = "userName";
        // 用户密码
        String PASSWORD = "passWord";
        // 用户头像
        String AVATAR = "avatar";
        /**
         * Lower snake case, like the fee and time keys further down, while most keys above use
         * camel case. The two styles never produce equal strings, so each constant names a
         * distinct key.
         */
        String GRA_YEAR = "gra_year";
        // 积分
        String JIFEN = "jifen";
        // 考勤
        String KAOQIN = "kaoqin";
        // 作业
        String ZUOYE = "zuoye";
        // 公告
        String OA = "oa";
        // 私信
        String SIXIN = "sixin";
        // 请假
        String QINGJIA = "qingjia";
        // 班级id
        String CLASSID = "classId";
        // 班级名字
        String CLASSNAME = "className";
        // 部门id
        String DPMID = "dpmId";
        // 部门名字
        String DPMNAME = "dpmName";
        // 年级id
        String GRADEID = "gradeId";
        // 年级名字
        String GRADENAME = "gradeName";
        // 学校名字
        String SCHOOLNAME = "schoolName";
        // 学校等级
        String SCHOOLLV = "schoolLv";
        // 学校背景
        String SCHOOLBG = "schoolBg";
        // 用户背景
        String BACKGROUND = "background";
        // 自动播放初次提示
        String IS_PLAY = "isplay";
        // 自动上传初次提示
        String IS_DOWN = "isdown";
        /**
         * Grouped with IS_PLAY and IS_DOWN, but this value keeps camel case while those two are
         * all lower case (isplay, isdown). A lookup must use the constant to get the case right.
         */
        String IS_ONLY_WIFI_LOAD_BIG_IMAGE = "isOnlyWifiLoadBigImage";

        // 解绑时效
        String ABANDON_TIME = "abandon_time";
        // 报名费钱数
        String SCH_FEE = "sch_fee";
        // 是否毕业
        String GRADUATE = "is_graduate";
        // 缴费渠道
        String SCH_FEE_WAY = "sch_fee_way";
        // 学期数
        String TREM_NUM = "trem_num";
        // 报名有效时间
        String SCH_EFFECT_TIME = "sch_effect_time";
        // 报名截止时间
        String SCH_EXPIRE_TIME = "sch_expire_time";
        // 提醒时间
        String REMIND_TIME = "remind_time";
        // 积分显示控制
        String SHOW_JIFEN = "show_jifen";
        // 开启缴费功能
        String UAC_FEE_STT = "uac_fee_stt";
        // 手机号
        String MOBILE = "mobile";
    }

    // 图片尺寸常量对应
    public interface PIXELS_CONSTANT {
        /**
         * Image size levels numbered 0, 1 and 2 in rising resolution. A level can be compared with
         * less-than or greater-than, or used as an index into a three-element array ordered 480p,
         * 720p, 1080p.
         */
        int IS480P = 0;
        int IS720P = 1;
        int IS1080P = 2;

    }
}
