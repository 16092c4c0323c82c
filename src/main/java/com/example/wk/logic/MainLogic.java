/*
 * Keeps the app's in-memory state shared by its screens: the current school and class, lists
 * loaded for each feature, and selections passed from one screen to the next. One instance lives
 * in a static field; clear() swaps in a fresh one, so all lists reset to empty, arrays to length
 * zero, and single objects to null, apart from chooseTerm, which is a new empty
 * ChengZhangTermBean. Getters hand out the live lists, so a caller that changes a returned list
 * changes the shared state.
 */
package com.example.wk.logic;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;

import com.example.wk.bean.AlbumBean;
import com.example.wk.bean.AttendanceBean;
import com.example.wk.bean.AttendanceDetail;
import com.example.wk.bean.AttendanceHistory;
import com.example.wk.bean.BuMeng;
import com.example.wk.bean.ChengZhangGradeBean;
import com.example.wk.bean.ChengZhangTermBean;
import com.example.wk.bean.ClassInfo;
import com.example.wk.bean.ClassNotice;
import com.example.wk.bean.CommodityActualBean;
import com.example.wk.bean.CommodityVirtualBean;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Discuss;
import com.example.wk.bean.DishBean;
import com.example.wk.bean.FamilyInfo;
import com.example.wk.bean.GradeInfo;
import com.example.wk.bean.GrowthAtHomeInfo;
import com.example.wk.bean.GrowthAtSchoolInfo;
import com.example.wk.bean.GrowthHealthBean;
import com.example.wk.bean.HeadGrade;
import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.LeaveRecords;
import com.example.wk.bean.LinkMan;
import com.example.wk.bean.MenuBean;
import com.example.wk.bean.NomalWords;
import com.example.wk.bean.OATeacher;
import com.example.wk.bean.SchoolGradeBean;
import com.example.wk.bean.SchoolNewsBean;
import com.example.wk.bean.SchoolNoticeBean;
import com.example.wk.bean.Schools;
import com.example.wk.bean.ScoreMonthBean;
import com.example.wk.bean.ShopCartBean;
import com.example.wk.bean.Student;
import com.example.wk.bean.SystemNotice;
import com.example.wk.bean.Teacher;
import com.example.wk.bean.TeacherGroup;
import com.example.wk.bean.VideoBean;
import com.example.wk.bean.WeiKeTangBean;

/**
 * The app's in-memory state, shared by the screens; clear() drops all of it (logout).
 */
public class MainLogic {
	/**
	 * Created when the class loads, so getIns never returns null.
	 */
	private static MainLogic ins = new MainLogic();

	/**
	 * Call this each time rather than keeping the result: after clear(), a kept reference still
	 * points to the old instance and its old data.
	 */
	public static MainLogic getIns() { return ins; }

	/**
	 * Replaces the instance instead of emptying it, so lists handed out before the call keep their
	 * contents while getIns returns the fresh state.
	 */
	public static void clear() { ins = new MainLogic(); }

	/**
	 * Decoded bitmaps held until replaced or until clear(); null at start.
	 */
	private Bitmap head, bg;
	/**
	 * Both start null; callers must set a school before reading through them.
	 */
	private Schools curSchool, growthSchoolInfo;
	/**
	 * Lists start empty, not null, so screens can show and iterate them before any load.
	 */
	private List<Schools> schools = new ArrayList<Schools>();
	private List<MenuBean> menuList = new ArrayList<MenuBean>();
	private List<SchoolGradeBean> sglist = new ArrayList<SchoolGradeBean>();
	/**
	 * Arrays start with length zero, not null, so loops over them do nothing until a setter stores
	 * data.
	 */
	private GradeInfo[] gradeInfo = new GradeInfo[0];
	private List<GradeInfo> oagradelist = new ArrayList<GradeInfo>();
	private ClassInfo[] classInfoes = new ClassInfo[0];
	private List<ClassInfo> classInfos = new ArrayList<ClassInfo>();
	/**
	 * The class in use; null until setCurClass runs.
	 */
	private ClassInfo curClass;
	private List<SchoolNewsBean> snb = new ArrayList<SchoolNewsBean>();
	private List<SchoolNoticeBean> schoolNotices = new ArrayList<SchoolNoticeBean>();
	private List<SystemNotice> systemNoticeList = new ArrayList<SystemNotice>();
	/**
	 * Two album lists kept side by side, each replaced by its own setter.
	 */
	private List<AlbumBean> photoAlbumList = new ArrayList<AlbumBean>(), photoAlbumList2 = new ArrayList<AlbumBean>();
	private List<ImageEntity> imageList = new ArrayList<ImageEntity>(), bigImageEntites = new ArrayList<ImageEntity>();
	/**
	 * Starts as an empty bean rather than null, so reading it before a term is chosen does not
	 * throw.
	 */
	private ChengZhangTermBean chooseTerm = new ChengZhangTermBean();
	private List<ChengZhangTermBean> termbean = new ArrayList<ChengZhangTermBean>();
	private List<ChengZhangGradeBean> gradebean = new ArrayList<ChengZhangGradeBean>();
	/**
	 * Growth records start as empty arrays, not null.
	 */
	private GrowthAtHomeInfo[] atHomeList = new GrowthAtHomeInfo[0];
	private GrowthAtSchoolInfo[] atSchoolList = new GrowthAtSchoolInfo[0];
	/**
	 * The growth student, family, health and holiday values start null until set.
	 */
	private Student growthCurStudent;
	private FamilyInfo growthFamilyInfo;
	private GrowthHealthBean growthHealth;
	private String growthHoliday, growthHolidayPlan, growthHolidayWish, growthSign;
	/**
	 * tongji has only a getter, so it is filled by changing the returned list in place.
	 */
	private List<Student> growthStudents = new ArrayList<Student>(), tongji = new ArrayList<Student>();
	private List<Teacher> growthTeachers = new ArrayList<Teacher>(), teacher = new ArrayList<Teacher>();
	/**
	 * An empty array at start; setStudent replaces the whole array.
	 */
	private Student[] student = new Student[0];
	private List<ScoreMonthBean> scoreList = new ArrayList<ScoreMonthBean>();
	private List<NomalWords> nomalWordsList = new ArrayList<NomalWords>();
	private List<String> hisStrList = new ArrayList<String>();
	private List<ClassNotice> classNotice = new ArrayList<ClassNotice>();
	private List<Discuss> discuss = new ArrayList<Discuss>();
	private List<Commit> commit = new ArrayList<Commit>();
	/**
	 * A plain int with default 0; it holds whatever position a screen passes on.
	 */
	private int position;
	private String voiceUrl, selectId;
	private List<OATeacher> oaTeacher = new ArrayList<OATeacher>();
	/**
	 * classGrade has only a getter, so it changes only through the returned list.
	 */
	private List<HeadGrade> headGrade = new ArrayList<HeadGrade>(), classGrade = new ArrayList<HeadGrade>();
	private List<BuMeng> branchList = new ArrayList<BuMeng>();
	private BuMeng buMengsList;
	private List<TeacherGroup> teacherGroups = new ArrayList<TeacherGroup>();
	private TeacherGroup selectTeacherGroup;
	/**
	 * Starts empty; addLeaveRecords appends to it and setLeaveRecords replaces it.
	 */
	private List<LeaveRecords> leaveRecords = new ArrayList<LeaveRecords>();
	private LinkMan lm;
	private List<AttendanceBean> attendanceLists = new ArrayList<AttendanceBean>();
	private List<AttendanceHistory> attendanceHistorys = new ArrayList<AttendanceHistory>();
	private List<AttendanceDetail> attdetaillist = new ArrayList<AttendanceDetail>();
	private List<DishBean> dishlist = new ArrayList<DishBean>();
	private List<WeiKeTangBean> weiketangList = new ArrayList<WeiKeTangBean>();
	private List<VideoBean> videolist = new ArrayList<VideoBean>();
	private List<CommodityActualBean> actualList = new ArrayList<CommodityActualBean>();
	private List<CommodityVirtualBean> virtualList = new ArrayList<CommodityVirtualBean>();
	/**
	 * Like the other lists here with no setter, its contents change only through the returned
	 * list.
	 */
	private List<ShopCartBean> shopCartChekList = new ArrayList<ShopCartBean>();

	public Bitmap getHead() { return head; }
	public void setHead(Bitmap head) { this.head = head; }
	public Bitmap getBg() { return bg; }
	public void setBg(Bitmap bg) { this.bg = bg; }
	public Schools getCurSchool() { return curSchool; }
	public void setCurSchool(Schools curSchool) { this.curSchool = curSchool; }
	public List<Schools> getSchools() { return schools; }
	/**
	 * Setters store the given reference, not a copy; a list fetched before the call no longer
	 * reflects the state.
	 */
	public void setSchools(List<Schools> schools) { this.schools = schools; }
	public List<MenuBean> getMenuList() { return menuList; }
	public List<SchoolGradeBean> getSglist() { return sglist; }
	public void setSglist(List<SchoolGradeBean> sglist) { this.sglist = sglist; }
	public GradeInfo[] getGradeInfo() { return gradeInfo; }
	/**
	 * Replaces the array; passing null would make later loops over getGradeInfo throw.
	 */
	public void setGradeInfo(GradeInfo[] gradeInfo) { this.gradeInfo = gradeInfo; }
	public List<GradeInfo> getOagradelist() { return oagradelist; }
	public ClassInfo[] getClassInfoes() { return classInfoes; }
	/**
	 * setClassInfoes and setClassInfo both write classInfoes, so either name replaces the same
	 * array.
	 */
	public void setClassInfoes(ClassInfo[] classInfoes) { this.classInfoes = classInfoes; }
	public void setClassInfo(ClassInfo[] classInfo) { this.classInfoes = classInfo; }
	/**
	 * classInfos is a list kept apart from the classInfoes array; setting one does not change the
	 * other.
	 */
	public List<ClassInfo> getClassInfos() { return classInfos; }
	public void setClassInfos(List<ClassInfo> classInfos) { this.classInfos = classInfos; }
	public ClassInfo getCurClass() { return curClass; }
	public void setCurClass(ClassInfo curClass) { this.curClass = curClass; }
	public List<SchoolNewsBean> getSnb() { return snb; }
	public void setSnb(List<SchoolNewsBean> snb) { this.snb = snb; }
	/**
	 * Appends to the current list, for example 10 loaded items plus a page of 10 gives 20; setSnb
	 * instead replaces it.
	 */
	public void addSnb(List<SchoolNewsBean> list) { snb.addAll(list); }
	public List<SchoolNoticeBean> getSchoolNotices() { return schoolNotices; }
	public void setSchoolNotices(List<SchoolNoticeBean> schoolNotices) { this.schoolNotices = schoolNotices; }
	public List<SystemNotice> getSystemNoticeList() { return systemNoticeList; }
	public List<AlbumBean> getPhotoAlbumList() { return photoAlbumList; }
	public void setPhotoAlbumList(List<AlbumBean> photoAlbumList) { this.photoAlbumList = photoAlbumList; }
	public List<AlbumBean> getPhotoAlbumList2() { return photoAlbumList2; }
	public void setPhotoAlbumList2(List<AlbumBean> photoAlbumList2) { this.photoAlbumList2 = photoAlbumList2; }
	public List<ImageEntity> getImageList() { return imageList; }
	public void setImageList(List<ImageEntity> imageList) { this.imageList = imageList; }
	/**
	 * Appends to the current image list; clearImageList empties that same list in place, so
	 * holders of it see it empty.
	 */
	public void addImageList(List<ImageEntity> list) { imageList.addAll(list); }
	public void clearImageList() { imageList.clear(); }
	public List<ImageEntity> getBigImageEntites() { return bigImageEntites; }
	public void setBigImageEntites(List<ImageEntity> bigImageEntites) { this.bigImageEntites = bigImageEntites; }
	public ChengZhangTermBean getChooseTerm() { return chooseTerm; }
	/**
	 * Replaces the chosen term; passing null removes the non-null default.
	 */
	public void setChooseTerm(ChengZhangTermBean chooseTerm) { this.chooseTerm = chooseTerm; }
	public List<ChengZhangTermBean> getTermbean() { return termbean; }
	public void setTermbean(List<ChengZhangTermBean> termbean) { this.termbean = termbean; }
	public List<ChengZhangGradeBean> getGradebean() { return gradebean; }
	public GrowthAtHomeInfo[] getAtHomeList() { return atHomeList; }
	public void setAtHomeList(GrowthAtHomeInfo[] atHomeList) { this.atHomeList = atHomeList; }
	public GrowthAtSchoolInfo[] getAtSchoolList() { return atSchoolList; }
	public void setAtSchoolList(GrowthAtSchoolInfo[] atSchoolList) { this.atSchoolList = atSchoolList; }
	public Student getGrowthCurStudent() { return growthCurStudent; }
	public void setGrowthCurStudent(Student growthCurStudent) { this.growthCurStudent = growthCurStudent; }
	public FamilyInfo getGrowthFamilyInfo() { return growthFamilyInfo; }
	public void setGrowthFamilyInfo(FamilyInfo growthFamilyInfo) { this.growthFamilyInfo = growthFamilyInfo; }
	public GrowthHealthBean getGrowthHealth() { return growthHealth; }
	public void setGrowthHealth(GrowthHealthBean growthHealth) { this.growthHealth = growthHealth; }
	public String getGrowthHoliday() { return growthHoliday; }
	public void setGrowthHoliday(String growthHoliday) { this.growthHoliday = growthHoliday; }
	public String getGrowthHolidayPlan() { return growthHolidayPlan; }
	public void setGrowthHolidayPlan(String growthHolidayPlan) { this.growthHolidayPlan = growthHolidayPlan; }
	public String getGrowthHolidayWish() { return growthHolidayWish; }
	public void setGrowthHolidayWish(String growthHolidayWish) { this.growthHolidayWish = growthHolidayWish; }
	/**
	 * growthSign has only a setter here.
	 */
	public void setGrowthSign(String growthSign) { this.growthSign = growthSign; }
	public Schools getGrowthSchoolInfo() { return growthSchoolInfo; }
	public void setGrowthSchoolInfo(Schools growthSchoolInfo) { this.growthSchoolInfo = growthSchoolInfo; }
	public List<Student> getGrowthStudents() { return growthStudents; }
	public void setGrowthStudents(List<Student> growthStudents) { this.growthStudents = growthStudents; }
	public List<Teacher> getGrowthTeachers() { return growthTeachers; }
	public void setGrowthTeachers(List<Teacher> growthTeachers) { this.growthTeachers = growthTeachers; }
	public Student[] getStudent() { return student; }
	public void setStudent(Student[] student) { this.student = student; }
	public List<Teacher> getTeacher() { return teacher; }
	public void setTeacher(List<Teacher> teacher) { this.teacher = teacher; }
	/**
	 * Appends a loaded page to the current teacher list.
	 */
	public void addTeacher(List<Teacher> list) { teacher.addAll(list); }
	public List<ScoreMonthBean> getScoreList() { return scoreList; }
	public List<NomalWords> getNomalWordsList() { return nomalWordsList; }
	public void setNomalWordsList(List<NomalWords> nomalWordsList) { this.nomalWordsList = nomalWordsList; }
	public List<String> getHisStrList() { return hisStrList; }
	public void setHisStrList(List<String> hisStrList) { this.hisStrList = hisStrList; }
	public List<ClassNotice> getClassNotice() { return classNotice; }
	public List<Student> getTongji() { return tongji; }
	public List<Discuss> getDiscuss() { return discuss; }
	public void setDiscuss(List<Discuss> discuss) { this.discuss = discuss; }
	/**
	 * Appends to the current discussion list; setDiscuss replaces it.
	 */
	public void addDiscuss(List<Discuss> list) { discuss.addAll(list); }
	public List<Commit> getCommit() { return commit; }
	public void setCommit(List<Commit> commit) { this.commit = commit; }
	/**
	 * Appends to the current list; setCommit replaces it.
	 */
	public void addCommit(List<Commit> list) { commit.addAll(list); }
	public int getPosition() { return position; }
	public void setPosition(int position) { this.position = position; }
	public String getVoiceUrl() { return voiceUrl; }
	public String getSelectId() { return selectId; }
	/**
	 * Holds an id chosen on one screen for the next to read; null until set.
	 */
	public void setSelectId(String selectId) { this.selectId = selectId; }
	public List<OATeacher> getOaTeacher() { return oaTeacher; }
	public List<HeadGrade> getHeadGrade() { return headGrade; }
	public void setHeadGrade(List<HeadGrade> headGrade) { this.headGrade = headGrade; }
	public List<HeadGrade> getClassGrade() { return classGrade; }
	public List<BuMeng> getBranchList() { return branchList; }
	public void setBranchList(List<BuMeng> branchList) { this.branchList = branchList; }
	public BuMeng getBuMengsList() { return buMengsList; }
	public List<TeacherGroup> getTeacherGroups() { return teacherGroups; }
	public void setTeacherGroups(List<TeacherGroup> teacherGroups) { this.teacherGroups = teacherGroups; }
	/**
	 * Stored only; no getter for it appears here.
	 */
	public void setSelectTeacherGroup(TeacherGroup selectTeacherGroup) { this.selectTeacherGroup = selectTeacherGroup; }
	public List<LeaveRecords> getLeaveRecords() { return leaveRecords; }
	public void setLeaveRecords(List<LeaveRecords> leaveRecords) { this.leaveRecords = leaveRecords; }
	public void addLeaveRecords(List<LeaveRecords> list) { leaveRecords.addAll(list); }
	public LinkMan getLm() { return lm; }
	/**
	 * The selected contact; null until set.
	 */
	public void setLm(LinkMan lm) { this.lm = lm; }
	public List<AttendanceBean> getAttendanceLists() { return attendanceLists; }
	public void setAttendanceLists(List<AttendanceBean> attendanceLists) { this.attendanceLists = attendanceLists; }
	public List<AttendanceHistory> getAttendanceHistorys() { return attendanceHistorys; }
	public void setAttendanceHistorys(List<AttendanceHistory> attendanceHistorys) { this.attendanceHistorys = attendanceHistorys; }
	public List<AttendanceDetail> getAttdetaillist() { return attdetaillist; }
	public void setAttdetaillist(List<AttendanceDetail> attdetaillist) { this.attdetaillist = attdetaillist; }
	/**
	 * These lists have only getters, so loaders fill them through the returned references.
	 */
	public List<DishBean> getDishlist() { return dishlist; }
	public List<WeiKeTangBean> getWeiketangList() { return weiketangList; }
	public List<VideoBean> getVideolist() { return videolist; }
	public List<CommodityActualBean> getActualList() { return actualList; }
	public List<CommodityVirtualBean> getVirtualList() { return virtualList; }
	public List<ShopCartBean> getShopCartChekList() { return shopCartChekList; }
}
