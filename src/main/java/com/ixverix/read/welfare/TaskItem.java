/*
 * Holds one task's strings, as cast from UserApi task lists and shown by TaskListAdapter.
 */
package com.ixverix.read.welfare;

/**
 * 任务
 */

public class TaskItem {

    public String actionCode;
    public String description;
    public String reward;
    public String taskId;
    public String title;
    public String status;


}
