/*
 * Turns numeric result codes into English messages, with one static lookup for each family of
 * codes: general command results, MP3 playback, volume supply, info update and socket errors. Each
 * method switches on the code, picks a fixed text and appends the code in parentheses, so 710
 * becomes "Try again after finishing a song(710)". The defaults differ: three methods append the
 * code to a generic text, while getInfoUpdateState and getSocketErrorMsg return a formatted string
 * that already holds the code and skip the suffix. No method keeps state.
 */
package kr.tj.modcom.socket.packet.codemsg;

public class CodeMsgManager {

    /**
     * Maps general command result codes; 100 gives the success text, and any code not listed,
     * negative ones included, falls to the default text.
     */
    public static String getCommonMsg( int a_nCode ) {

        String sRes = "";

        switch( a_nCode ) {
            case 100:
                sRes = "Successfully processed.";
                break;
            case 710:
                sRes = "Try again after finishing a song";
                break;
            case 711:
                sRes = "Try again after score display";
                break;
            case 720:
                sRes = "Try again after closing the song list";
                break;
            case 712:
                sRes = "Only supported while playing";
                break;
            case 713:
                sRes = "Not supported during play medely.";
                break;
            case 721:
                sRes = "Supported on the song list.";
                break;
            case 723:
                sRes = "This will be supported after completing mp3 file transfer.";
                break;
            case 722:
                sRes = "No menu to select.";
                break;
            case 730:
                sRes = "No back ground image transferred.";
                break;
            case 731:
                sRes = "Background video- Displaying My photo(s).";
                break;
            case 740:
                sRes = "There is no recorded song.";
                break;
            case 741:
                sRes = "Recording.";
                break;
            case 760:
                sRes = "There is the 1st reserved song in the list.";
                break;
            case 761:
                sRes = "Please input song number first.";
                break;
            case 762:
                sRes = "No song reserved.";
                break;
            case 763:
                sRes = "Song reservations are not possible any more.";
                break;
            case 764:
                sRes = "Available during standby mode.";
                break;
            case 803:
                sRes = "Not supported in the record mode.";
                break;
            case 804:
                sRes = "Not supported during MP3 play mode.";
                break;
            case 805:
                sRes = "Not supported during background video play mode.";
                break;
            case 806:
                sRes = "Not supported during perfect picth.";
                break;
            case 808:
                sRes = "Not supported during display score.";
                break;
            case 809:
                sRes = "Not supported during display reseved song list.";
                break;
            // Codes 813 to 815 share one text, and only the appended number tells them apart, e.g.
            // 814 ends in "mode.(814)".
            case 813:
            case 814:
            case 815:
                sRes = "Not supported this fuction at this mode.";
                break;
            case 816:
                sRes = "Not supported during play MTV";
                break;
            // Codes 900 to 904 all get the generic packet error text, while 905 and 906 below give
            // separate version and password reasons.
            case 900:
            case 901:
            case 902:
            case 903:
            case 904:
                sRes = "An error occurred during packet processing.";
                break;
            case 905:
                sRes = "The packet version is different.";
                break;
            case 906:
                sRes = "Packet password failed.";
                break;
            case 703:
                sRes = "Update operation";
                break;
            case 702:
                sRes = "Authentication operation";
                break;
            case 820:
                sRes = "MIC MIXER NOT ACTIVE";
                break;
            case 821:
                sRes = "Not Supported during Standby mode";
                break;
            case 822:
                sRes = "Please insert coin(s)";
                break;
            case 907:
                sRes = "COIN/TIME cannot be input.";
                break;
            case 600:
                sRes = "This song number is not exist in this machine.";
                break;
            case 750:
                sRes = "Not supported in the current mode.";
                break;
            case 510:
                sRes = "File reception failed.";
                break;
            // An unknown code still gets its number appended, e.g. 42 gives "This feature was not
            // processed  due to unknown reason.(42)", keeping the double space from the literal.
            default:
                sRes = "This feature was not processed  due to unknown reason.";
                break;
        }
        // No space goes before the parenthesis, so a text ending in a period reads like
        // "Recording.(741)".
        sRes += "(" + a_nCode + ")";

        return sRes;
    }

    /**
     * Only 7110 and 7111 have their own text; any other code, e.g. 7112, gives the generic MP3
     * error followed by "(7112)".
     */
    public static String getMp3UploadMsg( int a_nCode ) {

        String sRes = "";

        switch( a_nCode ) {
            case 7111:
                sRes = "Unable to play mp3 file transferred for unknown reason.";
                break;
            case 7110:
                sRes = "Play MP3";
                break;
            default:
            	sRes = "Unknown error occurred during MP3 play.";
            	break;
        }
        sRes += "(" + a_nCode + ")";

        return sRes;
    }

    public static String getAbleSupplyMsg( int a_nCode ) {

        String sRes = "";

        switch( a_nCode ) {
            case 8102:
                sRes = "All volumes downloaded to your phone have already been supplied.";
                break;
            case 8101:
                sRes = "The next volume which has been authorized does not exist.";
                break;
            default:
            	// The literal ends with a space, so the result reads "Unkown error occurred.
            	// (8100)". As the last branch, default needs no break.
            	sRes = "Unkown error occurred. ";
        }
        sRes += "(" + a_nCode + ")";

        return sRes;
    }

    /**
     * Covers info update results 8150, 8151, 8152 and 8154; 8153 is not listed and goes to the
     * default.
     */
    public static String getInfoUpdateState( int a_nCode ) {

        String sRes = "";

        switch( a_nCode ) {
        	case 8150:
                sRes = "All requested volumes have been download.\n Update download volume.";
                break;
            case 8151:
                sRes = "Some reuested volumes has been download.\n Update downlad volume.";
                break;
            case 8152:
                sRes = "There are nothing to downloaded volume.";
                break;
            case 8154:
                sRes = "All volumes downloaded to your phone have already been supplied.";
                break;
            default : 
                // Returns at once, so the code appears only once, as "(code:8153)", and is not
                // appended a second time below.
                return String.format("Error occurred during file update. (code:%d)", a_nCode);
        }
        sRes += "(" + a_nCode + ")";

        return sRes;
    }

    /**
     * Maps transfer and connection outcomes; here 0 means a cancelled transfer, not success.
     */
    public static String getSocketErrorMsg( int a_nCode ) {

        String sRes = "";

        switch( a_nCode ) {
        	case 1:
                sRes = "Unknown error while receiving/transmitting information.";
                break;
            case 2:
                sRes = "Connection ends.";
                break;
            case 3:
            	sRes = "Connection failure.";
            	break;
            case 0:
            	sRes = "Canceled transfering/receiving file.";
            	break;
            default : 
                // As in getInfoUpdateState, the default returns early, e.g. 4 gives
                // "...information (code:4)" with no second suffix.
                return String.format("Unknown error while receiving/transmitting information (code:%d)", a_nCode);
        }
        sRes += "(" + a_nCode + ")";

        return sRes;
    }
}
