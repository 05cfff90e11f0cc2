package frame.http;

import frame.base.TaskThread;

public interface TaskListener {
    /**
     * 生成新任务
     *
     * @param task
     *            生成的任务
     * @param taskVerifyCode
     *            请求code
     */
    void onTask(TaskThread task, String taskVerifyCode);

}
