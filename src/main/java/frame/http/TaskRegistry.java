/*
 * Tracks running TaskThreads per TaskListener in two static maps. One holds a vector of every task
 * registered for the listener; the other maps ids to tasks for tasks started with an id. start
 * launches and registers a task, first cancelling any task already mapped to the same id, so each
 * listener keeps at most one task per id. cancel and cancelNamed never remove anything from the
 * vector, while cancelAll cancels everything in it and drops both maps for that listener.
 */
package frame.http;

import frame.base.TaskThread;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class TaskRegistry {

    /**
     * Every task registered for a listener, named or not; a listener's vector leaves this map only
     * through cancelAll.
     */
    private static Map<TaskListener, Vector<TaskThread>> tasksByListener = new ConcurrentHashMap<>();
    /**
     * Listener to id to task; registering again with an existing id replaces the older entry.
     */
    private static Map<TaskListener, Map<String, TaskThread>> TAG_TASK_MAP_BY_LISTENER = new ConcurrentHashMap<>();

    /**
     * 注册任务，以便byId模式的取消任务
     *
     * @param listener
     *            调用节点
     * @param task
     *            任务
     */
    public static void register(TaskListener listener, TaskThread task, String id) {
        // ConcurrentHashMap rejects null keys, so listener must be non-null.
        if (tasksByListener.containsKey(listener)) {
            tasksByListener.get(listener).add(task);
        } else {
            Vector<TaskThread> v = new Vector<TaskThread>();
            v.add(task);

            tasksByListener.put(listener, v);
        }
        if (id != null) {
            Map<String, TaskThread> taskMap = TAG_TASK_MAP_BY_LISTENER
                    .get(listener);

            if (taskMap == null) {
                taskMap = new ConcurrentHashMap<String, TaskThread>();
                taskMap.put(id, task);
                TAG_TASK_MAP_BY_LISTENER.put(listener, taskMap);
            } else {
                taskMap.put(id, task);
            }
        }
    }

    /**
     * 根据任务ID移除任务
     *
     * @param taskId
     *            特定类型的任务ID,以便于细粒度的取消某一类型的任务
     */
    private static TaskThread removeNamed(TaskListener listener, String taskId) {
        TaskThread task = null;
        Map<String, TaskThread> taskMap = TAG_TASK_MAP_BY_LISTENER.get(listener);
        if (taskMap != null && taskId != null) {
            task = taskMap.remove(taskId);
        }
        return task;
    }

    /**
     * 根据任务ID,取消任务
     *
     * @param listener
     *            调用节点
     * @param taskId
     *            特定类型的任务ID,以便于细粒度的取消某一类型的任务
     */
    public static void cancelNamed(TaskListener listener, String taskId) {
        TaskRegistry.cancel(listener, null, taskId);
    }

    /**
     * 根据任务ID,取消任务
     *
     * @param listener
     *            调用节点
     * @param task
     *            任务
     * @param taskId
     *            特定类型的任务ID,以便于细粒度的取消某一类型的任务
     */
    public static void cancel(TaskListener listener, TaskThread task, String taskId) {
        // With neither a task nor an id there is nothing to cancel.
        if (task == null && taskId == null)
            return;
        Map<String, TaskThread> taskMap = TAG_TASK_MAP_BY_LISTENER
                .get(listener);

        // A non-null id overrides the task argument: the task cancelled is the one mapped to the
        // id, or none if the id is unknown.
        if (taskId != null) {
            task = removeNamed(listener, taskId);

        }
        if (task != null) {
            task.cancel();
            if (taskMap != null && taskId != null) {
                taskMap.remove(taskId);
            }
        }
    }

    /**
     * 取消所有任务
     *
     * @param listener
     *            调用节点
     */
    public static void cancelAll(TaskListener listener) {
        // Dropping this map discards the id entries. Named tasks are still cancelled below because
        // register also added them to the vector.
        Map<String, TaskThread> taskMap = TAG_TASK_MAP_BY_LISTENER.remove(listener);

        Vector<TaskThread> vector = tasksByListener.remove(listener);
        if (vector != null) {
            for (TaskThread task : vector) {
                task.cancel();
            }
            vector.clear();
        }
    }

    /**
     * 异步启动任务，并注册
     *
     * @param task
     *            任务
     * @param taskVerifyCode
     *            任务验证编号
     */
    public static void start(TaskListener listener, TaskThread task,
                             String taskVerifyCode) {
        if (task == null)
            return;
        // A null code skips the id cancellation and registers the task without a name.
        if (null == taskVerifyCode) {
            startTask(listener, task);
        } else {
            // Cancels and unmaps the task already started under this id; starting a second task
            // with the same id stops the first.
            cancelNamed(listener, taskVerifyCode);
            task.start();
            register(listener, task, taskVerifyCode);
        }
    }

    /**
     * 注册并启动Task
     */
    private static void startTask(TaskListener listener, TaskThread task) {
        if (task == null)
            return;
        // 启动Task
        task.start();

        // 注册Task
        register(listener, task, null);
    }
}
