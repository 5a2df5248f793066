package ru.welsavia.channelone.tv1player.player.model

/**
 * Error kinds of the player with the code shown to the viewer and sent to tracking: proxy block,
 * live stream, remote config (API0: data, network), stream list (API1: network, unavailable,
 * empty) and secondary APIs (API2: request, parse).
 */
enum class ErrorCodeType(val errorCode: Int) {
    PTB(100),
    LS(200),
    API0DE(300),
    API0NW(301),
    API1NW(400),
    API1UN(401),
    API1EM(402),
    API2RE(500),
    API2PE(501)
}
