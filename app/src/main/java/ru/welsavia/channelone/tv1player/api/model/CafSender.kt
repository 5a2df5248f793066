package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * The cast receiver app and the command that starts the stream on it.
 */
data class CafSender(
    @SerializedName("receiver_id")
    val receiverId: String,
    @SerializedName("receiver_namespace")
    val receiverNamespace: String,
    @SerializedName("commands")
    val commands: CafCommands
)

data class CafCommands(
    @SerializedName("start")
    val start: CafStartCommand
)

data class CafStartCommand(
    @SerializedName("action")
    val action: String,
    @SerializedName("receiver_config_url")
    val receiverConfigUrl: String
)
