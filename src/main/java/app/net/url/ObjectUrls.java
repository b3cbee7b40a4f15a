/*
 * Builds storage-object URLs under NetConfig.masterApiUrl, with NetConfig.storageType as the
 * second path segment, read on each call. That segment becomes "aws" once initNetwork has run with
 * the global flag set.
 */
package app.net.url;

public class ObjectUrls {
    public static String getOpenRecordUrl(int publishId){
        return NetConfig.masterApiUrl+"/api/"+NetConfig.storageType+"/"+publishId+"/obj/openrecord";
    }

    public static String getOpenRecordsUrl(int publishId,int[] ids){
        // The base always ends in "?", and each id is prefixed with "&". For example, ids {4, 9}
        // give ...openrecord?&record_ids[]=4&record_ids[]=9, and an empty array leaves the
        // trailing "?". A null array throws NullPointerException at ids.length.
        StringBuilder openRecordUrl = new StringBuilder(NetConfig.masterApiUrl+"/api/"+NetConfig.storageType+"/"+publishId+"/obj/openrecord?");
        if(ids.length>0){
            for(int i=0;i<ids.length;i++){
                openRecordUrl.append("&record_ids[]=");
                openRecordUrl.append(ids[i]);
            }
        }
        return openRecordUrl.toString();
    }

    public static String getRecycledUrl(int memberId){
        return NetConfig.masterApiUrl+"/api/"+NetConfig.storageType+"/"+memberId+"/recycled";
    }

    public static String getObjMoveUrl(int memberId){
        return NetConfig.masterApiUrl+"/api/"+NetConfig.storageType+"/"+memberId+"/obj/move";
    }

    public static String getOpenRecordTokenUrl(int memberId,String token){
        return NetConfig.masterApiUrl+"/api/"+NetConfig.storageType+"/"+memberId+"/obj/openrecord?token="+token;
    }

    public static String getRecycledTokenUrl(int memberId,String token){
        return NetConfig.masterApiUrl+"/api/"+NetConfig.storageType+"/"+memberId+"/recycled?token="+token;
    }

    public static String getRecycledItemUrl(int memberId,int objectId){
        return NetConfig.masterApiUrl+"/api/"+NetConfig.storageType+"/"+memberId+"/recycled/"+objectId;
    }

    public static String getGetLinkUrl(int userId,String token,String fileId,int fileVer){
        // These link endpoints use the /api/user path with no storage segment, and fileVer is sent
        // as page_id.
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/reciprocal_link/get_link?file_id="+fileId+"&page_id="+fileVer+"&token="+token;
    }
    public static String getDelLinkUrl(int userId,String linkId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/reciprocal_link/del_link/"+ linkId;
    }
}
