/*
 * Plain enum with no properties; each constant's ordinal follows declaration order, so reordering
 * changes ordinal values.
 */
package knf.work.tools.decoder

enum class DecoderType {
    ANONFILES,
    APARAT,
    DIRECT,
    DOODPM,
    EMBEDGRAM,
    EVOLAD,
    FEMBED,
    FILELIONS,
    GDRIVE,
    GOUNLIMITED,
    HEXUPLOAD,
    HYDRAVENOM,
    JAWCLOUD,
    KRAKENFILES,
    MIXDROP,
    MP4UPLOAD,
    MOONPLAYER,
    MSTREAM,
    OKRU,
    OKRULINK,
    SBVIDEO,
    SENDVID,
    SOLIDFILES,
    STREAMHIDE,
    STREAMHUB,
    STREAMLARE,
    STREAMTAPE,
    STREAMWISH,
    UDROP,
    UPSTREAM,
    USERSCLOUD,
    VIDEOSH,
    VOESX,
    VTUBE,
    VUDEO,
    YOURUPLOAD,
    ZIPPYSHARE,
    ZPLAYER
}
