package com.elberex.assist;

/**
 * Task creation of the web-view version (MainTabActivity, MessageCenter, SelSubTypeActivity). The
 * current app publishes such general tasks as "earn money" tasks; "task_id" republishes.
 */
public class CreateTaskActivity extends EarnPublishActivity {
}
