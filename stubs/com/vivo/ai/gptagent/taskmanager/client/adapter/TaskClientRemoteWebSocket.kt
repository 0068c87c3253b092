// Stand-in for the agent app's task-manager SDK: the websocket client relayed through the agent app's
// service (agents below protocol 3). No agent app runs beside this one, so it answers as the bound
// client does: binding fails and every task comes back as an error.
package com.vivo.ai.gptagent.taskmanager.client.adapter

class TaskClientRemoteWebSocket : TaskClientRemote()
