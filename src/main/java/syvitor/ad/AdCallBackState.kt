package syvitor.ad

enum class AdCallBackState {
    // 加载失败
    LoadFailed,

    // 加载成功
    LoadSuccess,

    // 调用广告展示
    CallShow,

    // 开始播放
    Start,

    // 展示广告
    Display,

    // 广告展示失败
    DisplayFailed,

    // 广告点击
    Click,

    // 播放完毕
    Completed,

    // 广告奖励
    Rewarded,

    // 广告关闭
    Close,
    /**
     * The outcome opposite to Rewarded, declared after Close.
     */
    NoRewarded
}
