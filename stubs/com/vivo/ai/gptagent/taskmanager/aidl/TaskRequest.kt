// Stand-in for the agent app's task-manager SDK: a task sent to the agent.
package com.vivo.ai.gptagent.taskmanager.aidl

class TaskRequest
