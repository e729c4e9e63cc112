/*
 * Runs as a background thread that writes incoming data packets into local database tables through
 * DAO proxies. Producer threads call an addPacket overload, which appends the packet to the queue
 * for its kind and then calls wakeUp(). On each pass, run() drains every queue in a fixed order
 * and picks DAO calls from each packet's status or sign code. It then sleeps on this object's
 * monitor until wakeUp() sets the pending flag. The loop ends when onWork is false at the top of a
 * pass or when the thread is interrupted; packets still queued at that point are not saved.
 */
package cn.velnonia.data.trans;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.DepartmentDao;
import cn.velnonia.data.dao.DeptDao;
import cn.velnonia.data.dao.GeneralDao;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.GroupNoticeDao;
import cn.velnonia.data.dao.PublicAccNumDao;
import cn.velnonia.data.dao.ShareDisscussDao;
import cn.velnonia.data.dao.ShareLikePersonDao;
import cn.velnonia.data.dao.ShareNewsCountDao;
import cn.velnonia.data.dao.SharesDataDao;
import cn.velnonia.data.dao.TaskDao;
import cn.velnonia.data.dao.TaskExecutorDao;
import cn.velnonia.data.dao.Task_Comment_Dao;
import cn.velnonia.data.dao.TzTgDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.DepartmentData;
import cn.velnonia.data.infos.Dept;
import cn.velnonia.data.infos.DeptData;
import cn.velnonia.data.infos.GeneralData;
import cn.velnonia.data.infos.GroupData;
import cn.velnonia.data.infos.GroupNotice;
import cn.velnonia.data.infos.GroupNoticeListData;
import cn.velnonia.data.infos.PublicAccNumData;
import cn.velnonia.data.infos.ShareDisLike;
import cn.velnonia.data.infos.ShareListData;
import cn.velnonia.data.infos.SharesData;
import cn.velnonia.data.infos.SharesDisscuss;
import cn.velnonia.data.infos.SharesLike;
import cn.velnonia.data.infos.Task;
import cn.velnonia.data.infos.TaskData;
import cn.velnonia.data.infos.TaskExecutor;
import cn.velnonia.data.infos.Task_Comment;
import cn.velnonia.data.infos.Task_Comment_Data;
import cn.velnonia.data.infos.UserInfoData;

import com.tencent.mars.xlog.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataSaver extends Thread {

	private static final String TAG = "DataSaver";

	/**
	 * Written by setOnWork from other threads and read by run() once per pass; volatile so the
	 * change is seen without locking.
	 */
	protected volatile boolean onWork;

	private boolean pending;// guarded by this

	private Queue<UserInfoData> userInfoQueue;// 用户操作队列

	private Queue<DeptData> deptDataQueue;// 部门付子部门人员队列

	private Queue<GroupData> groupDataQueue;// 群组数据队列

	private Queue<PublicAccNumData> publicDataQueue;// 公共帐号数据队列

	private Queue<ShareListData> shareDataQueue;// 工作日志队列

	/**
	 * Kept parallel to shareDataQueue, so the nth DAO belongs to the nth share packet; both queues
	 * are changed only together, while holding the shareDataQueue lock.
	 */
	private Queue<SharesDataDao> shareDaoQueue;

	private Queue<ShareDisLike> shareDisLikesQueue;

	private Queue<GroupNoticeListData> groupNoticeQueue;

	private Queue<GeneralData> ledgeQueue;// 知识库

	private GeneralDao ledgeDao;

	private UserInfoDao userInfoDao;

	private TzTgDao tzTgDao;

	private DeptDao deptDao;

	private GroupDao groupDao;

	private PublicAccNumDao publicDao;

	private GroupNoticeDao groupNoticeDao;

	private ShareLikePersonDao shareLikePersonDao;

	private ShareDisscussDao shareDisscussDao;

	private ShareNewsCountDao shareNewsCountDao;

	private Queue<TaskData> taskQueue;

	private TaskDao taskDao;// 任务接受数据
	private Task_Comment_Dao comment_Dao;// 评论Dao
	private Queue<Task_Comment_Data> commentQueue;// 评论队列

	private TaskExecutorDao executorDao;// 执行人数据

	private Queue<DepartmentData> departDataQueue;// 部门数据队列

	private DepartmentDao departDao;// 部门数据库操作

	/**
	 * Set to the DAO polled with the current share packet in run() and reassigned on every share
	 * poll, so it only has meaning inside that loop.
	 */
	private SharesDataDao sharesDataDao;

	int count = 0;

	/**
	 * Fetches each DAO proxy once from the application context, so GpApplication must be set up
	 * before a DataSaver is built. The share DAO is not fetched here; it is chosen per packet in
	 * addPacket(ShareListData, boolean).
	 */
	public DataSaver() {
		this.onWork = true;

		userInfoQueue = new ConcurrentLinkedQueue<UserInfoData>();
		deptDataQueue = new ConcurrentLinkedQueue<DeptData>();
		groupDataQueue = new ConcurrentLinkedQueue<GroupData>();
		publicDataQueue = new ConcurrentLinkedQueue<PublicAccNumData>();
		shareDataQueue = new ConcurrentLinkedQueue<ShareListData>();
		shareDaoQueue = new ConcurrentLinkedQueue<SharesDataDao>();
		shareDisLikesQueue = new ConcurrentLinkedQueue<ShareDisLike>();
		groupNoticeQueue = new ConcurrentLinkedQueue<GroupNoticeListData>();
		ledgeQueue = new ConcurrentLinkedQueue<GeneralData>();

		ledgeDao = GeneralDao.getDBProxy(GpApplication.getInstance().context);

		userInfoDao = UserInfoDao.getDBProxy(GpApplication.getInstance().context);

		tzTgDao = TzTgDao.getInstance(GpApplication.getInstance().context);

		deptDao = DeptDao.getDBProxy(GpApplication.getInstance().context);

		groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);

		publicDao = PublicAccNumDao.getDBProxy(GpApplication.getInstance().context);

		groupNoticeDao = GroupNoticeDao.getDBProxy(GpApplication.getInstance().context);

		shareLikePersonDao = ShareLikePersonDao.getDBProxy(GpApplication.getInstance().context);

		shareDisscussDao = ShareDisscussDao.getDBProxy(GpApplication.getInstance().context);

		shareNewsCountDao = ShareNewsCountDao.getDBProxy(GpApplication.getInstance().context);

		taskQueue = new ConcurrentLinkedQueue<TaskData>();
		taskDao = TaskDao.getDBProxy(GpApplication.getInstance().context);

		comment_Dao = Task_Comment_Dao.getDBProxy(GpApplication.getInstance().context);
		commentQueue = new ConcurrentLinkedQueue<Task_Comment_Data>();

		executorDao = TaskExecutorDao.getDBProxy(GpApplication.getInstance().context);

		departDataQueue = new ConcurrentLinkedQueue<DepartmentData>();
		departDao = DepartmentDao.getDBProxy(GpApplication.getInstance().context);

	}

	/**
	 * A null packet makes the queue throw NullPointerException, so nothing is queued and wakeUp()
	 * is not called; the same holds for every overload.
	 */
	public void addPacket(UserInfoData userInfo) {
		userInfoQueue.add(userInfo);
		wakeUp();
	}

	/**
	 * Unlike most overloads this one is synchronized, so the add itself also holds this object's
	 * monitor.
	 */
	public synchronized void addPacket(DepartmentData departmentData) {
		departDataQueue.add(departmentData);
		wakeUp();
	}

	public synchronized void addPacket(DeptData deptData) {
		deptDataQueue.add(deptData);
		wakeUp();
	}

	public void addPacket(GroupData data) {
		groupDataQueue.add(data);
		wakeUp();
	}

	public void addPacket(GeneralData data) {
		ledgeQueue.add(data);
		wakeUp();
	}

	public void addPacket(TaskData data) {
		taskQueue.add(data);
		wakeUp();
	}

	public void addPacket(Task_Comment_Data data) {
		commentQueue.add(data);
		wakeUp();

	}

	public void addPacket(ShareDisLike data) {
		shareDisLikesQueue.add(data);
		wakeUp();
	}

	public void addPacket(GroupNoticeListData data) {
		groupNoticeQueue.add(data);
		wakeUp();
	}

	/**
	 * Each share packet is queued together with the DAO proxy chosen for it, and is saved through
	 * that proxy.
	 */
	public void addPacket(ShareListData data, boolean isGroup) {

		SharesDataDao dao;
		if (isGroup) {
			dao = SharesDataDao.getDBProxy(GpApplication.getInstance().context, true);
		} else {
			dao = SharesDataDao.getDBProxy(GpApplication.getInstance().context, false);
		}

		// Both adds happen under the shareDataQueue lock, and run() polls both under the same
		// lock, so a pass never takes a packet without its DAO or pairs it with another packet's
		// DAO.
		synchronized (shareDataQueue) {
			shareDataQueue.add(data);
			shareDaoQueue.add(dao);
		}
		wakeUp();
	}

	/**
	 * Needs this object's monitor, which run() holds only around wait(), so a caller does not wait
	 * for a drain pass. The pending flag makes the next pass start even if run() is not waiting.
	 */
	protected synchronized void wakeUp() {
		pending = true;
		this.notify();
	}

	/**
	 * Ends the loop only at the next check. If the thread is already in wait(), it stays there
	 * until another wakeUp(), so setOnWork(true) (GpApplication.setDataSaver) resumes it.
	 */
	public void setOnWork(boolean onWork) {
		this.onWork = onWork;
	}

	@Override
	public void run() {
		// onWork is tested only here, so turning it off still lets the current pass drain every
		// queue first.
		while (this.onWork) {
			try {

				// Each queue is drained until empty before the next one starts, so a later queue
				// waits for as long as an earlier one keeps receiving packets.
				while (userInfoQueue.size() > 0) {
					UserInfoData userInfo = userInfoQueue.poll();
					if (null != userInfo) {

						Log.d(TAG, "save");
						// Only statuses 1, 2, 3, 5 and 300 write anything, with 5 and 300 both
						// saving the user info; 0, 301, 303, 304, 305 and unknown codes are polled
						// and dropped.
						switch (userInfo.getStatus()) {
						case 0:// good
							break;
						case 1:
							userInfoDao.update(userInfo.getUserInfo(), userInfo.getSelfId());
							break;
						case 2:
							userInfoDao.deleteFriend(userInfo.getSelfId(), userInfo.getUserInfo().getId());
							break;
						case 3:// 告示
							tzTgDao.save(userInfo.getUserInfo(), userInfo.getSelfId());
							break;

						case 5:
							// 表示下载了好友相关信息
							userInfoDao.save(userInfo.getUserInfo(), userInfo.getSelfId());
							break;

						case 300:
							// status,userid(self),logo,log,online
							userInfoDao.save(userInfo.getUserInfo(), userInfo.getSelfId());
							break;
						case 301:// 好友登录

							break;
						case 303:// 好友签名修改

							break;
						case 304:// 好友修改个人信息

							break;
						case 305:// 加为好友

							break;

						default:// 不处理
							break;
						}

					}
				}

				// 部门信息
				while (departDataQueue.size() > 0) {
					DepartmentData data = departDataQueue.poll();
					if (null != data) {
						// Department packets with any status other than 0 are polled and
						// discarded.
						if (data.getStatus() == 0) {
							departDao.save(data.getDepart(), data.getSelfId());
						}
					}
				}

				while (deptDataQueue.size() > 0) {
					DeptData deptData = deptDataQueue.poll();
					if (null != deptData) {

						// Sign 0 saves each listed dept: as a member set when getDeptmem() is
						// non-null, and as a dept otherwise. Sign 1 saves only the first list
						// entry, so an empty list throws and the outer catch logs it. Sign 2 only
						// updates the stored time for the pid.
						switch (deptData.getSign()) {
						case 0:
							for (int i = 0; i < deptData.getDeptList().size(); i++) {
								Dept dept = deptData.getDeptList().get(i);
								if (dept.getDeptmem() != null) {
									deptDao.saveDeptMem(dept.getDeptmem(), deptData.getPid(), deptData.getSelf());
								} else {
									deptDao.save(dept, deptData.getPid(), deptData.getSelf());
								}
							}
							break;
						case 1:
							deptDao.saveMem(deptData.getDeptList().get(0), deptData.getPid(), deptData.getSelf());
							break;
						case 2:
							deptDao.updateDeptTime(deptData.getPid(), deptData.getDeptTime(), deptData.getSelf());
							break;
						default:
							break;
						}
					}

				}

				while (groupNoticeQueue.size() > 0) {
					GroupNoticeListData groupNoticeListData = groupNoticeQueue.poll();
					if (null != groupNoticeListData) {
						// Every notice in the list is saved under the packet's self id, with one
						// DAO call per notice.
						for (int i = 0; i < groupNoticeListData.getGroupNoticeList().size(); i++) {
							GroupNotice groupNotice = groupNoticeListData.getGroupNoticeList().get(i);
							groupNoticeDao.saveGroupNotice(groupNotice, groupNoticeListData.getSelfId());
						}
					}

				}

				// 共享栏信息保存
				while (shareDataQueue.size() > 0) {
					ShareListData shareData;
					// Polled as a pair under the lock that addPacket uses, so sharesDataDao is the
					// proxy chosen for this packet.
					synchronized (shareDataQueue) {
						shareData = shareDataQueue.poll();
						sharesDataDao = shareDaoQueue.poll();
					}
					if (null != shareData) {

						// Only status 0 writes. Shares go through the per-packet DAO, while
						// discussions and likes go through the shared DAOs, and each list is
						// skipped when null. Other statuses are consumed with no effect.
						switch (shareData.getStatus()) {
						case 0:// table1
							if (shareData.getSharesList() != null) {

								for (SharesData mdh : shareData.getSharesList()) {
									sharesDataDao.save(mdh, shareData.getSelfId());
								}
							}

							if (shareData.getSharesDissList() != null) {
								for (SharesDisscuss mdd : shareData.getSharesDissList()) {
									shareDisscussDao.save(mdd, shareData.getSelfId());
								}
							}
							if (shareData.getSharesLikeList() != null) {
								for (SharesLike mdl : shareData.getSharesLikeList()) {

									shareLikePersonDao.save(mdl, shareData.getSelfId());
								}
							}

							break;
						case 1:// table2
							break;

						case 2:// table3 评论
							break;

						default:// 不处理
							break;
						}
					}

				}

				while (ledgeQueue.size() > 0) {
					GeneralData data = ledgeQueue.poll();
					if (null != data) {
						// Status here is a string, and comparing from the literal side means a
						// null status just skips the save.
						if ("0".equals(data.getStatus())) {
							ledgeDao.save(data.getGeneral_Init(), data.getSelfId());
						}
					}
				}

				while (taskQueue.size() > 0) {
					TaskData data = taskQueue.poll();
					if (null != data) {
						if (null != data.getTasklist()) {
							// Each task's executors are saved as members before the task itself.
							// The executors list is not null-checked, so a null list throws; the
							// outer catch logs it and the rest of this packet is dropped.
							for (Task task : data.getTasklist()) {
								// 保存执行人数据
								for (int i = 0; i < task.getExecutors().size(); i++) {
									taskDao.saveMember(task.getExecutors().get(i), data.getSelfId());
								}

								taskDao.save(task, data.getSelfId());
							}

						}
						// 把改变的状态，保存
						if (null != data.getTask_executor_list()) {
							// Executor state changes are saved apart from the task list, through
							// executorDao, and only when that list is non-null.
							for (TaskExecutor task_executor : data.getTask_executor_list()) {
								executorDao.save(task_executor, data.getSelfId());
							}
						}

					}

				}

				// 评论信息保存
				while (commentQueue.size() > 0) {
					Task_Comment_Data data = commentQueue.poll();
					if (null != data) {
						if (null != data.getComList()) {
							for (Task_Comment comment : data.getComList()) {
								comment_Dao.save(comment, data.getSelfId());
							}
						}

					}

				}

				// 公共帐号数据下载
				while (publicDataQueue.size() > 0) {
					PublicAccNumData pubAccNumData = publicDataQueue.poll();
					if (null != pubAccNumData) {
						// Only status 306 saves the public account; every other status is polled
						// and dropped.
						switch (pubAccNumData.getStatus()) {
						case 0:
							break;
						case 306:
							publicDao.save(pubAccNumData.getPubAcc(), pubAccNumData.getSelf());
							break;

						default:// 不处理

							break;
						}
					}
				}

				// 群组
				while (groupDataQueue.size() > 0) {
					Log.d(TAG, "group save");
					GroupData groupData = groupDataQueue.poll();
					if (null != groupData) {
						// Status 327 saves the whole group when it is not yet stored for this
						// user, and otherwise saves only the member. 321, 319 and 324 all delete
						// the group. 325 and 328 save the member through different saveGroupMem
						// overloads, by group id versus by group object.
						switch (groupData.getStatus()) {
						case 0:
							break;

						case 327:
							if (null == groupDao.findGroup(groupData.getSelfId(), groupData.getGroup().getId())) {
								groupDao.saveGroup(groupData.getGroup(), groupData.getSelfId());
							} else {
								groupDao.saveGroupMem(groupData.getGroup().getId(), groupData.getSelfId(),
										groupData.getMember());
							}
							break;
						case 306:

							groupDao.saveGroup(groupData.getGroup(), groupData.getSelfId());

							break;

						// 移除群组
						case 321:
						case 319:
							groupDao.delGroup(groupData.getSelfId(), groupData.getGroup().getId());
							break;
						case 324:
							// 解散群组
							groupDao.delGroup(groupData.getSelfId(), groupData.getGroup().getId());
							break;

						// 添加群组用户
						case 325:
							groupDao.saveGroupMem(groupData.getGroup().getId(), groupData.getSelfId(),
									groupData.getMember());
							break;
						// 退群；踢出群员
						case 328:
							groupDao.saveGroupMem(groupData.getGroup(), groupData.getSelfId(), groupData.getMember());
							break;
						case 322:
							groupDao.delGroupMem(groupData.getGroup().getId(), groupData.getSelfId(),
									groupData.getMember().getId());
							break;
						// 群组一些状态变更；群名，logo
						case 406:
							groupDao.updateGroupMem(groupData.getGroup().getId(), groupData.getSelfId(),
									groupData.getMember());
							break;
						case 408:// 群组公告更新
							// 更新群详细资料
							groupDao.updateGroup(groupData.getGroup(), groupData.getSelfId());

							break;

						// 群组最近消息更新
						case 332:
							groupDao.updateGroupTime(groupData.getGroup(), groupData.getSelfId());
							break;
						default:// 不处理
							break;
						}
					}
				}

				// Packets added after their queue was passed are not lost. The adder sets pending
				// in wakeUp(), so the wait is skipped or ended and the next pass picks them up.
				synchronized (this) {
					// Looping on pending rather than waiting once guards against spurious wakeups.
					// pending is cleared under the same lock, so a wakeUp() during the next pass
					// is not missed.
					while (!pending) {
						wait();
					}
					pending = false;
				}
			} catch (InterruptedException e) {
				// An interrupt ends the thread at once, even while onWork is still true and
				// packets are queued.
				break;
			} catch (Exception e) {
				// Any other failure is logged and the loop starts a new pass at once, skipping the
				// wait. The packet being handled when it failed has already been polled and is not
				// retried.
				Log.e(TAG, "Error DataSaver ", e);
			}
		}

	}

	/**
	 * Same queue-then-wakeUp pattern as the other overloads; run() handles these packets after
	 * comments and before groups.
	 */
	public void addPacket(PublicAccNumData data) {
		publicDataQueue.add(data);
		wakeUp();
	}
}
