/*
 * Wraps a native crypto-device library, held in GdcaJni, behind string and byte-array methods for
 * Base64, signing, verification, digital envelopes, symmetric ciphers, hashing and reading
 * certificates from key labels. It also does certificate validation by local CRL or by OCSP,
 * time-stamp requests and checks, LDAP downloads and simple file I/O. The constructor reads the
 * configuration into static fields, gets the library instance and caches the CA, signing and
 * encryption certificates. AdvGDCA_Login opens a session with the configured PIN, and AdvPsiEnd
 * logs out and finalizes; the int flags track which of these steps have run. Most methods report
 * their outcome only through CurStatus (0 on success, a negative or native code otherwise) and
 * return "", an empty array or null instead of throwing. PkiType chooses between the OOpki and
 * Opki native variants.
 */
package com.fenvora;

import com.gdca.ocsprequest.AlgorithmIdentifier;
import com.gdca.ocsprequest.CertID;
import com.gdca.ocsprequest.GetCertInfo;
import com.gdca.ocsprequest.OCSPRequest;
import com.gdca.ocsprequest.OCSPSignature;
import com.gdca.ocsprequest.Request;
import com.gdca.ocsprequest.SerialNumber;
import com.gdca.ocsprequest.TBSRequest;
import com.gdca.ocspresponse.OCSPResponse;

import cryptoapi.pkiOper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampResponse;

public class PSIApp {

    /**
     * Null until the constructor gets it from FenvoRa.getInstance. The methods below call it
     * without a null check, so a failed constructor leaves an object whose device calls throw
     * inside their own try blocks.
     */
    private FenvoRa GdcaJni=null;//创建数安通加密机操作类的对象
    /**
     * Device PIN for both login overloads, read from the ServerPasswd key. It is passed as its
     * default-charset bytes together with its char count as the length.
     */
    private static String ServerPasswd ;  //加密机Pin码
    /**
     * Read by AdvReadConfig through ClientConf. This is the only source for every static setting
     * below.
     */
    private static String ConfigFileName = "gdca.xml";//设备配置文件
    private static String LogFileName ;//日志文件名 ；
    /**
     * Parsed from DEVICE_TYPE with Integer.parseInt and handed to FenvoRa.getInstance to pick the
     * device driver.
     */
    private static int g_int_devType;//设备类型
    /**
     * This static setting and the ones below it are shared by every PSIApp instance. Each
     * constructor rereads the configuration and overwrites them, so the last instance built
     * decides the servers that all instances use.
     */
    private static String LDAPServer="";	//LDAP服务器IP
    private static String SearchBase="";	//LDAP查询基
    private static String Port="";		//LDAP服务器端口
    /**
     * Path of a single CRL file, not a folder. GDCALocalCheckCert rereads the whole file on every
     * call.
     */
    private static String CrlPath =""; //本地目录
    private static String TspSoapIp = ""; //ip
    private static String TspSoapPort = ""; //port
    private static String OCSPSoapIp = ""; //ip
    private static String OCSPSoapPort = ""; //port
    /**
     * Compared case-insensitively with "true" in AdvGDCACheckCert. "true" selects the OCSP check;
     * any other value selects the local CRL check.
     */
    private static String Online ="";
    /**
     * Properties file that AdvReadLicence opens to find the system name sent with each time-stamp
     * request.
     */
    private static String LicenceFilename = "";
    /**
     * Per-instance result of the last operation, -1 before anything runs. Each method overwrites
     * it, so a caller must read it right after the call it cares about. On a shared instance
     * another thread's call can replace it.
     */
    private int CurStatus = -1;
    /**
     * Static logger built from LOG_FILE in AdvReadConfig. It stays null if that key is missing,
     * which is why the constructor tests it before its first log call.
     */
    private static GdcaLog log;
    /**
     * Defaults to 1 and is changed only by AdvGDCA_Login(int). A value of 0 sends the dual-variant
     * methods to the GDCA_OOpki* calls and makes AdvGetCert(3) read CA_ROOT; any other value takes
     * the default branches.
     */
    private int PkiType=1;//判断老加密机还是新加密机
    /**
     * -1 until a login succeeds, then 0. AdvPsiEnd calls GDCA_Logout only while it is 0, and sets
     * it to 1 first so a second AdvPsiEnd does not log out again.
     */
    public int LoginOutFlag=-1;//退出标志
    /**
     * -1 at construction and 0 after a successful constructor. AdvPsiEnd finalizes only while it
     * is 0, sets it to 1, and resets it to 0 if GDCA_Finalize fails so the next call can retry.
     */
    public int FinalizeFlag=-1;//结束标志
    /**
     * Set to 1 by the login methods before the native call and reset to 0 if login returns an
     * error. While it is 1, later logins return 0 without contacting the device.
     */
    public int LoginFlag=0;//调用登陆方法标志
    public int InitializeFlag=0;//调用初始化方法标识
    /**
     * Base64 text of the root certificate, held as bytes. CheckOldCert trims and decodes it, so
     * SetOldRootCA must run before AdvCheckCert(String) when PkiType is 0.
     */
    private byte[] OldRootCA=null;
    /**
     * DER form of the CA certificate. It is decoded once from the CA label and reused as the trust
     * anchor by both the CRL check and the OCSP check.
     */
    public byte[] derCaCert=null;
    /**
     * Base64 signing certificate cached by the constructor. AdvSignData reloads it when it is
     * empty; the encryption certificate below is cached the same way.
     */
    public String B64SignCert="";
    public String B64EnCert="";
    /**
     * Debug switch: only the value 1 turns on the success and trace log lines.
     */
    public int rf = 0;//调试标志
    /**
     * Holds the certificate read by the last AdvTspSign call; the OCSP field below is filled the
     * same way by AdvOcspSign.
     */
    public String TspSignCert = "";
    public String OcspSignCert = "";

    /**
     * Runs the setup in a fixed order: read the configuration, get the library instance, then
     * cache the CA, signing and encryption certificates. Any failure sets a status, usually
     * -18000, and returns normally, leaving a partly built object. Callers must check
     * GetCurStatus() after new PSIApp(). A non-numeric DEVICE_TYPE throws out of AdvReadConfig,
     * which runs outside the try block, so that exception reaches the caller.
     */
    public PSIApp(){//存放初始化方法
        int rtn = -1;
        // In a new object InitializeFlag is still 0, so this test always passes and the
        // configuration is read on every construction.
        if( InitializeFlag == 0||LoginFlag == 0||LoginOutFlag == 1||FinalizeFlag == 1){
            AdvReadConfig();
            // AdvReadConfig reports only through CurStatus. A nonzero value means LOG_FILE,
            // DEVICE_TYPE or ServerPasswd was missing; if LOG_FILE was the missing one, log is
            // null.
            rtn = GetCurStatus();
            if( rtn != 0 ){
                if( log != null )
                    log.log("配置文件读取有误");
                return;
            }
        }
        if( rf ==1 ){
            log.log("g_int_devType="+g_int_devType);
            log.log("LogFileName="+LogFileName);
            log.log("ServerPasswd=******");
            log.log("LDAPServer="+LDAPServer);
            log.log("SearchBase="+SearchBase);
            log.log("Port="+Port);
            log.log("TspSoapIp="+TspSoapIp);
            log.log("TspSoapPort="+TspSoapPort);
        }
        try{
            // Also always true for a new object, because GdcaJni starts null.
            if( GdcaJni==null || InitializeFlag==0 || FinalizeFlag==1 ){
                GdcaJni = FenvoRa.getInstance(g_int_devType);//获得加密库的操作类
                if( GdcaJni == null ){
                    SetCurStatus(-18000);
                    log.log("GdcaJni.getInstance is null error:"+CurStatus);
                    return;
                }
                if( rf == 1){
                    log.log("GdcaJni.getInstance is ok");
                }
                if( derCaCert == null ){
                    // PkiType is still its default of 1 here, so this reads the CA_CERT label, not
                    // CA_ROOT. The label's DER bytes come back Base64-encoded by AdvGetCert.
                    String B64CaCert = AdvGetCert(3);
                    if( B64CaCert.length()>0 && B64CaCert!= "" ){
                        // The Base64 text is decoded back to DER because the verify calls take raw
                        // certificate bytes.
                        derCaCert = AdvBase64Decode(B64CaCert);
                        if( derCaCert == null ){
                            log.log("CA证书解码失败");
                            SetCurStatus(-18000);
                            return;
                        }
                    }else{
                        SetCurStatus(-18000);
                        log.log("CA证书获取失败");
                        return;
                    }
                }
                // AdvGetCert(2) reads LAB_USERCERT_SIG with label type 7. An empty result means
                // the read or the encoding failed, and CurStatus is replaced with -18000.
                if( B64SignCert == ""|| B64SignCert.length()==0 ){
                    B64SignCert = AdvGetCert(2);
                    if( B64SignCert.length() <= 0 ){
                        SetCurStatus(-18000);
                        log.log("签名证书获取失败");
                        return ;
                    }
                }
                if( B64EnCert == ""|| B64EnCert.length()==0 ){
                    // Reads LAB_USERCERT_ENC with label type 8.
                    B64EnCert = AdvGetCert(1);
                    if( B64EnCert.length() <= 0 ){
                        SetCurStatus(-18000);
                        log.log("签名证书获取失败");
                        return ;
                    }
                }
                // This is the only success path. FinalizeFlag becomes 0 here, which is what lets
                // AdvPsiEnd call GDCA_Finalize later.
                SetCurStatus(0);
                InitializeFlag = 1;
                FinalizeFlag = 0;
                return;
            }

        }catch(Exception err){
            log.log("Exception error:"+err.getMessage());
            SetCurStatus(-18000);
            return;
        }
    }

    /**
     * Only the value 1 enables verbose logging; every check compares rf with 1, so any other value
     * turns it off.
     */
    public void AdvGDCASetWriteflag(int wflag){
        rf = wflag;
    }
    public int AdvGDCAGetWriteflag(){
        return rf;
    }

    /**
     * Synchronized only against the setter. The status itself is overwritten by every operation on
     * this instance.
     */
    public synchronized int GetCurStatus(){
        return CurStatus;
    }

    public synchronized void SetCurStatus(int Cursor){
        CurStatus = Cursor;
    }

    public synchronized byte[] GetOldRootCA(){
        return OldRootCA;
    }

    /**
     * Stores the caller's array reference as given; a later change to that array changes what
     * CheckOldCert decodes.
     */
    public synchronized void SetOldRootCA(byte[] inCert){
        OldRootCA = inCert;
    }

    /**
     * PkiType is set before anything else, so a call that finds a session already open still
     * switches the native variant used by later calls. The first argument 2 is passed unchanged to
     * GDCA_Login. On a native error the flags are reset so a retry calls the device again. An
     * exception sets -17003 and returns -1 when it happens before the native call returns.
     */
    public int AdvGDCA_Login(int KeyType){//登录创建会话,获得key的借口
        int rtn = -1;
        PkiType = KeyType;
        if( rf ==1 ){
            log.log("GDCA_Login LoginFlag="+LoginFlag);
        }
        try{
            if( LoginFlag == 0 ){
                LoginFlag = 1;
                if( rf ==1 ){
                    log.log("GDCA_Login Start");
                }
                // Sends the PIN bytes with the String length, so the two match only for
                // single-byte characters.
                rtn = GdcaJni.GDCA_Login(2, ServerPasswd.getBytes(), ServerPasswd
                        .length());
                if( rf ==1 ){
                    log.log("GDCA_Login End="+rtn);
                }
                if( rtn != 0 ){
                    SetCurStatus(rtn);
                    log.log("GDCA_Login error:" + rtn + "  Length="
                            + ServerPasswd.length());
                    LoginFlag = 0;
                    LoginOutFlag = -1;
                    return rtn;
                }
                SetCurStatus(rtn);
                if( rf == 1){
                    log.log("GDCA_Login Ok   PkiType="+PkiType);
                }
                LoginFlag = 1;
                LoginOutFlag = 0;
            }else{
                // Already logged in: no device call is made and success is reported.
                rtn = 0;
                SetCurStatus(rtn);
                if( rf ==1 ){
                    log.log("Before GDCA_Login Ok   PkiType="+PkiType);
                }
            }
            return rtn;
        }catch(Exception err){
            log.log("Exception error:"+err.getMessage());
            SetCurStatus(-17003);
            return rtn;
        }
    }

    /**
     * Same flow as the overload above but leaves PkiType unchanged. A successful native login does
     * not call SetCurStatus, so CurStatus keeps whatever the previous operation left there; rely
     * on the return value.
     */
    public int AdvGDCA_Login(){//登录创建会话
        int rtn = -1;
        try{
            if( LoginFlag == 0){
                LoginFlag = 1;
                rtn = GdcaJni.GDCA_Login(2, ServerPasswd.getBytes(), ServerPasswd
                        .length());
                if( rtn != 0 ){
                    SetCurStatus(rtn);
                    log.log("GDCA_Login error:" + rtn + "  Length="
                            + ServerPasswd.length());
                    LoginFlag = 0;
                    LoginOutFlag = -1;
                    return rtn;
                }
                if( rf == 1)
                    log.log("GDCA_Login Ok   PkiType="+PkiType);
                LoginFlag = 1;
                LoginOutFlag = 0;
            }else{
                rtn = 0;
                SetCurStatus(rtn);
            }
            return rtn;
        }catch(Exception err){
            log.log("Exception error:"+err.getMessage());
            SetCurStatus(-17003);
            return rtn;
        }
    }

    /**
     * Touches neither the device nor the flags. It only reports success; use AdvPsiEnd to log out
     * and finalize.
     */
    public boolean release(){
        boolean flag = false;
        try{
            flag = true;
            SetCurStatus(0);
            return flag;
        }catch(Exception err){
            log.log("Exception error:"+err.getMessage());
            SetCurStatus(-18001);
            return flag;

        }
    }

    /**
     * Logs out only after a successful login, then finalizes only after a successful constructor.
     * The returned value and the final CurStatus come from the finalize step, or are 0 when it is
     * skipped, so a logout error shows only in the log. For example, if logout returns -5 and
     * finalize returns 0, the method returns 0.
     */
    public int AdvPsiEnd(){
        int rtn =-1;
        try{
            if( LoginOutFlag == 0 ){
                LoginOutFlag = 1;
                rtn = GdcaJni.GDCA_Logout();
                if( rtn != 0 ){
                    SetCurStatus(rtn);
                    log.log("GDCA_Logout error:" + rtn);
                }else{
                    SetCurStatus(rtn);
                    if( rf == 1)
                        log.log("GDCA_Logout Ok");
                }
            }else{
                SetCurStatus(0);
            }
            if( FinalizeFlag == 0 ){
                FinalizeFlag=1;
                // Called on the FenvoRa class rather than on GdcaJni.
                rtn = FenvoRa.GDCA_Finalize();
                if( rtn != 0 ){
                    SetCurStatus(rtn);
                    FinalizeFlag = 0;
                    log.log("GDCA_Finalize error"+rtn);
                }else{
                    SetCurStatus(0);
                    if( rf == 1)
                        log.log("GDCA_Finalize Ok");
                }
            }else{
                rtn = 0;
                SetCurStatus(rtn);
            }
            return rtn;
        }catch(Exception err){
            log.log("Exception error:"+err.getMessage());
            SetCurStatus(-17004);
            return rtn;
        }
    }

    /**
     * The output buffer holds 2n+4 bytes for n input bytes, while Base64 needs 4*ceil(n/3). For
     * example, 3 bytes need 4 characters and get a 10-byte buffer. Only outDataLen[0] bytes are
     * copied. trim then drops leading and trailing characters up to U+0020, including NULs and
     * line breaks. A null input throws before the try block; empty input returns "" with -18002.
     */
    public synchronized String AdvBase64Encode(byte[] inData){
        String outStr = "";
        int inDataLen = inData.length;
        byte[] outData = new byte[inDataLen * 2 + 4];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( inDataLen <= 0 ){
            SetCurStatus(-18002);
            log.log("AdvBase64Encode inData 为空");
            return outStr;
        }
        try{
            // PkiType 0 uses the OOpki encoder; every other value uses GDCA_Base64Encode.
            switch( PkiType ){
                case 0:
                    rtn = GdcaJni.GDCA_OOpkiBase64Encode(inData, inDataLen,
                            outData, outDataLen);
                    break;
                default:
                    rtn = GdcaJni.GDCA_Base64Encode(inData, inDataLen, outData,
                            outDataLen);
                    break;
            }
            if( rtn == 0 ){
                bufData = new byte[outDataLen[0]];
                for( int i = 0; i < outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1){
                    log.log("GDCA_Base64Encode ok PkiType="+PkiType);
                }
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_Base64Encode error:"+rtn+"  PkiType ="+PkiType);
                return outStr;
            }
            SetCurStatus(rtn);

        }catch(Exception err){
            SetCurStatus(-18002);
            log.log("Exception error:"+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Returns an empty array rather than null on every failure, so callers must test the length or
     * CurStatus to detect an error. The 2n output buffer is well above the roughly 3n/4 decoded
     * size; for example "AAAA" decodes to 3 bytes in an 8-byte buffer. The native call gets the
     * default-charset bytes of the text with their byte length.
     */
    public synchronized byte[] AdvBase64Decode(String inData){//证书解码接口
        int rtn =-1;
        byte[] bufData = null;
        int inDataLen = inData.length();
        byte[] outData = new byte[inDataLen*2];
        int[] outDataLen = new int[2];
        if( inDataLen <= 0 ){
            SetCurStatus(-18003);
            log.log("AdvBase64Decode inData 为空");
            bufData = new byte[0];
            return bufData;
        }
        try{
            switch ( PkiType){
                case 0:
                    rtn = GdcaJni.GDCA_OOpkiBase64Decode(inData.getBytes(), inData
                            .getBytes().length, outData, outDataLen);
                    break;
                default:
                    rtn = GdcaJni.GDCA_Base64Decode(inData.getBytes(), inData
                            .getBytes().length, outData, outDataLen);
                    break;
            }
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0;i < outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                if( rf == 1){
                    log.log("AdvBase64Decode ok PkiType="+PkiType);
                }
            }else{
                SetCurStatus(rtn);
                bufData = new byte[0];
                log.log("AdvBase64Decode error:"+rtn+" PkiType="+PkiType);
                return bufData;
            }

        }catch(Exception err){
            // Writes to standard output as well as the log.
            System.out.println("Exception error:" + err.getMessage());
            SetCurStatus(-18003);
            log.log("Exception error:"+err.getMessage());
            bufData = new byte[0];
            return bufData;
        }

        return bufData;
    }

    /**
     * Asks the device for len random bytes into a fixed 20 KB buffer. symmKeyLen is not read. The
     * whole buffer is turned into a String in the platform charset and trimmed, so trailing zero
     * bytes vanish and the result length can differ from len. A len of zero or less returns ""
     * with -18004.
     */
    public String AdvGenRandom(int len){//生成随机数
        int rtn = -1;
        byte symmKey[] = new byte[20*1024];
        int[] symmKeyLen = new int[2];
        String outStr = "";
        if( len <= 0 ){
            SetCurStatus(-18004);
            log.log("AdvGenRandom 入参Len应大于零");
            return outStr;
        }
        try {
            rtn = GdcaJni.GDCA_OpkiGenerateRandom( len, symmKey, symmKeyLen);
            if( rtn == 0){
                SetCurStatus(rtn);
                if( rf == 1)
                    log.log("OpkiGenerateRandom Ok");
                outStr = new String(symmKey).trim();
            }else{
                SetCurStatus(rtn);
                log.log("OpkiGenerateRandom error "+rtn);
            }
        } catch ( Exception err) {
            SetCurStatus(-18004);
            log.log("Exception error:" + err.getMessage());
            return outStr;
        }


        return outStr;
    }
    /* ***************初始化成功后，通过此方法获取证书**************************
     * CertType=1  加密证书
     * CertType=2  签名证书
     * CertType=3  CA证书
     * CertType=7  TSP签名证书
     * CertType=8  OCSP签名证书
     * */
    public String AdvGetCert(int certType){//获取证书
        // Maps certType to a key label and label type: 1 reads LAB_USERCERT_ENC as type 8; 2, 3, 7
        // and 8 read type 7. The DER bytes, up to the 3 KB buffer, are returned Base64-encoded.
        // Because AdvBase64Encode runs last, CurStatus ends up as the encoder's result, not the
        // read's. An unknown certType returns "" with -18005.
        int rtn = -1;
        String outStr="";
        byte[] outData = new byte[3*1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        String lablename="LAB_USERCERT_SIG";
        int labletype = 7;
        switch( certType ){
            case 3:
                // The older device layout (PkiType 0) keeps its CA certificate under CA_ROOT
                // instead of CA_CERT.
                if( PkiType == 0 )
                    lablename = "CA_ROOT";
                else
                    lablename = "CA_CERT";
                labletype = 7;//LABEL_TYPE_CERT
                break;
            case 2:
                lablename = "LAB_USERCERT_SIG";
                labletype = 7;
                break;
            case 1:
                lablename = "LAB_USERCERT_ENC";
                labletype = 8;
                break;
            case 7:
                lablename = "LAB_USERCERT_TSP";
                labletype = 7;
                break;
            case 8:
                lablename = "LAB_USERCERT_OCSP";
                labletype = 7;
                break;
            default:
                log.log("certType error:certType="+certType);
                SetCurStatus(-18005);
                return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_ReadLabel( lablename.getBytes(), lablename
                    .length(), labletype, outData, outDataLen);
            if( rtn == 0){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                // If the label read succeeds but returns no bytes, the encoder returns "" and sets
                // -18002.
                outStr = AdvBase64Encode(bufData);
                if( rf == 1)
                    log.log("GDCA_ReadLabel ok ");
            }else{
                SetCurStatus(rtn);
                log.log("ReadLabel error "+rtn);
                log.log("lablename = "+lablename+" labletype = "+labletype);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18005);
            log.log("Exception error:"+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Same read-and-encode path as AdvGetCert(int), but with a caller-chosen label. A labelType of
     * 0 is taken as 7, the type the certificate cases use.
     */
    public String AdvGetCert(String labelName, int labelType){
        int rtn = -1;
        String outStr="";
        byte[] outData = new byte[3*1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        if(!(labelName != ""&&labelName.length()>0)){
            log.log("lableName is empty,length ="+labelName.length());
            SetCurStatus(-18005);
            return outStr;
        }
        int lableType0;
        if( labelType == 0 ){
            lableType0 = 7;
        }else{
            lableType0 = labelType;
        }
        try{
            rtn = GdcaJni.GDCA_ReadLabel( labelName.getBytes(), labelName
                    .length(), lableType0, outData, outDataLen);
            if( rtn == 0){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                outStr = AdvBase64Encode(bufData);
                if( rf == 1)
                    log.log("GDCA_ReadLabel ok ");
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_ReadLabel error "+rtn);
                log.log("lablename = "+labelName+" labletype = "+lableType0);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18005);
            log.log("Exception error:"+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Returns the raw DER of CA_ROOT, not Base64, and uses a 10 KB buffer. On a read error or an
     * exception it returns null, not an empty array.
     */
    public byte[] GetOldRootCACert(){
        int rtn = -1;
        byte[] outData = new byte[10*1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        String lablename="CA_ROOT";
        int labletype = 7;
        try{
            rtn = GdcaJni.GDCA_ReadLabel( lablename.getBytes(), lablename
                    .length(), labletype, outData, outDataLen);
            if( rtn == 0){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                if( rf == 1)
                    log.log("GDCA_ReadLabel ok ");
            }else{
                SetCurStatus(rtn);
                log.log("ReadLabel error "+rtn);
                log.log("lablename = "+lablename+" labletype = "+labletype);
                return bufData;
            }
        }catch(Exception err){
            SetCurStatus(-18005);
            log.log("Exception error:"+err.getMessage());

        }

        return bufData;
    }
    /*****************************信封加密**********************************
     *
     * @encCert  入参，经base64编码后的证书B64Enc
     * @i_symmAlgo 入参，加密算法标识(26115、26625、9)
     * @inData   入参，需要加密的数据
     * @return   加密后base64编码的数据
     */
    public String AdvSealEnvelope(String encCert,int i_symmAlgo,byte[] inData){
        // Seals inData for the holder of encCert, which is passed as Base64 text with its char
        // count. The Opki variant also receives i_symmAlgo; the OOpki variant (PkiType 0) receives
        // no algorithm id. The envelope comes back as trimmed text.
        String outStr = "";
        int inDataLen = inData.length;
        int encCertLen = encCert.length();
        // Leaves room for expansion plus the certificate. For example, 100 bytes of data and a
        // 1500-char certificate give 200 + 1500 + 1024 = 2724 bytes.
        byte[] outData = new byte[inDataLen*2 + encCertLen + 1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( inDataLen <=0 ){
            log.log("AdvSealEnvelope 明文数据为空");
            SetCurStatus(-18006);
            return outStr;
        }
        if( encCertLen <=0 ){
            log.log("AdvSealEnvelope 加密证书为空");
            SetCurStatus(-18006);
            return outStr;
        }

        try{
            // 0x6603 and 0x6801 are 26115 and 26625, the decimal ids listed in the header. Any
            // other id is rejected before a device call.
            if( i_symmAlgo == 0x6603 ||i_symmAlgo == 0x6801 || i_symmAlgo == 9){
                switch ( PkiType ){
                    case 0:
                        rtn = GdcaJni.GDCA_OOpkiSealEnvelope(encCert.getBytes(),encCertLen,inData,inDataLen,outData,outDataLen);
                        break;
                    default:
                        rtn = GdcaJni.GDCA_OpkiSealEnvelope(encCert.getBytes(),encCertLen,inData,inDataLen,i_symmAlgo,outData,outDataLen);
                        break;
                }
            }else{
                SetCurStatus(-18006);
                log.log("GDCA_OpkiSealEnvelope i_symmAlgo 算法标识错误："+ i_symmAlgo);
                return outStr;
            }

            if( rtn ==0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0 ; i < outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1){
                    log.log("GDCA_OpkiSealEnvelope ok PkiType="+PkiType);
                }
            }else{
                log.log("GDCA_OpkiSealEnvelope error "+ rtn +" PkiType="+PkiType);
                SetCurStatus(rtn);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18006);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }
    /*****************************信封解密(签名卡解开）**********************************
     * @keyPasswd  入参，key的口令
     * @i_inData   入参，需要解密的密文
     * @return     返回解密后的数据
     *****/
    public byte[] AdvOpenEnvelope(String keyPasswd,String i_inData){
        // Opens the envelope with the fixed encryption key label LAB_USERCERT_ENC, label type 5.
        // The envelope text is passed as default-charset bytes with its char count. The plaintext
        // is returned as raw bytes, or as an empty array on any failure.
        byte[] bufData = null;
        int inDataLen = i_inData.length();
        String labelName="LAB_USERCERT_ENC";
        int labelNameLen = labelName.length();
        int rtn =-1;
        byte[] inData = i_inData.getBytes();
        // The output buffer is twice the envelope length plus 4 KB; the plaintext from an envelope
        // is normally shorter than the envelope itself.
        byte[] outData = new byte[inDataLen*2 + 4096];
        int[] outDataLen = new int[2];
        if( inDataLen<=0 ){
            log.log("AdvOpenEnvelope 输入数据为空");
            SetCurStatus(-18007);
            bufData = new byte[0];
            return bufData;
        }

        try{
            switch ( PkiType){
                case 0:
                    rtn = GdcaJni.GDCA_OOpkiOpenEnvelope(labelName.getBytes(), labelNameLen, 5, inData, inDataLen, outData, outDataLen);
                    break;
                default:
                    rtn = GdcaJni.GDCA_OpkiOpenEnvelope(labelName.getBytes(), labelNameLen, 5, inData, inDataLen, outData, outDataLen);
                    break;
            }
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0;i < outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                if( rf == 1)
                    log.log("GDCA_OpkiOpenEnvelope ok PkiType="+PkiType);
            }else{
                SetCurStatus(rtn);
                bufData = new byte[0];
                log.log("GDCA_OpkiOpenEnvelope error "+rtn+" PkiType="+PkiType);
                return bufData;
            }

        }catch(Exception err){
            SetCurStatus(-18007);
            log.log("Exception error "+err.getMessage());
            bufData = new byte[0];
            return bufData;
        }

        return bufData;
    }

    /**
     * Same as the overload above, with a caller-chosen key label; LabelType 0 becomes 5. An empty
     * KeyLabel returns null, unlike the other failures, which return an empty array.
     */
    public byte[] AdvOpenEnvelope(String i_inData,String KeyLabel,int LabelType){
        byte[] bufData = null;
        int inDataLen = i_inData.length();
        int rtn =-1;
        byte[] inData = i_inData.getBytes();
        byte[] outData = new byte[inDataLen*2 + 4096];
        int[] outDataLen = new int[2];
        if( inDataLen<=0 ){
            log.log("AdvOpenEnvelope 输入数据为空");
            SetCurStatus(-18007);
            bufData = new byte[0];
            return bufData;
        }
        if(!(KeyLabel != ""&&KeyLabel.length()>0)){
            log.log("KeyLabel is empty,length ="+KeyLabel.length());
            SetCurStatus(-18007);
            return bufData;
        }
        int LabelType0;
        if( LabelType == 0 ){
            LabelType0 = 5;
        }else{
            LabelType0 = LabelType;
        }
        try{
            switch ( PkiType){
                case 0:
                    rtn = GdcaJni.GDCA_OOpkiOpenEnvelope(KeyLabel.getBytes(), KeyLabel.length(), LabelType0, inData, inDataLen, outData, outDataLen);
                    break;
                default:
                    rtn = GdcaJni.GDCA_OpkiOpenEnvelope(KeyLabel.getBytes(), KeyLabel.length(), LabelType0, inData, inDataLen, outData, outDataLen);
                    break;
            }
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0;i < outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                if( rf == 1)
                    log.log("GDCA_OpkiOpenEnvelope ok PkiType="+PkiType);
            }else{
                SetCurStatus(rtn);
                bufData = new byte[0];
                log.log("GDCA_OpkiOpenEnvelope error "+rtn+" PkiType="+PkiType);
                return bufData;
            }

        }catch(Exception err){
            SetCurStatus(-18007);
            log.log("Exception error "+err.getMessage());
            bufData = new byte[0];
            return bufData;
        }

        return bufData;
    }

    /******************************用户私钥签名*********************************
     * @keyPasswd   入参，私钥口令
     * @i_inData    入参，被签名数据
     * @i_algoType  入参，算法标识32771、32772
     * @i_signType  入参，用户数字签名数据类型
    0-数字签名时，签名原文包含在签名数据中
    1-数字签名时，签名原文不包含在签名数据中
     * @return      返回签名值
     */
    public String AdvSignData(String keyPasswd,byte[] i_inData,int i_algoType,int i_signType){
        // Signs with the private key under LAB_USERCERT_SIG, label type 4, and passes the cached
        // Base64 signing certificate to the device. Only the algorithm ids 0x8004 and 0x8003
        // (32772 and 32771) are accepted. The OOpki variant ignores both i_algoType and
        // i_signType. The signature comes back as trimmed text.
        String outStr = "";
        String labelName="LAB_USERCERT_SIG";
        int inDataLen = i_inData.length;
        byte[] outData = new byte[inDataLen*2 +4096];
        byte[] bufData = null;
        int[] outDataLen = new int[2];
        int rtn = -1;
        int labelNameLen = labelName.length();
        // Reloads the certificate lazily, so signing still works if the constructor's cache is
        // empty, and the reloaded value is kept for later calls.
        if( B64SignCert == "" || B64SignCert.length() == 0){
            B64SignCert = AdvGetCert(2);
            if( B64SignCert.length()<=0 ){
                SetCurStatus(-18008);
                log.log("AdvSignData 签名证书获取失败");
                return outStr;
            }
        }
        String SignCert = B64SignCert;
        try{
            if( i_algoType == 0x8004 ||i_algoType == 0x8003){
                switch ( PkiType ){
                    case 0:
                        rtn = GdcaJni.GDCA_OOpkiSignData(labelName.getBytes(), labelNameLen, 4, SignCert.getBytes(), SignCert.length(),
                                i_inData, inDataLen, outData, outDataLen);
                        break;
                    default:
                        rtn = GdcaJni.GDCA_OpkiSignData(labelName.getBytes(), labelNameLen, 4, SignCert.getBytes(), SignCert.length(),
                                i_inData, inDataLen, i_algoType, i_signType, outData, outDataLen);
                        break;
                }
            }else{
                SetCurStatus(-18008);
                log.log("GDCA_OpkiSignData 算法标识错误 i_algoType："+ i_algoType);
                return outStr;
            }

            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0 ; i< outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf ==1 ){
                    log.log("GDCA_OpkiSignData ok PkiType="+PkiType);
                }
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_OpkiSignData error:"+rtn+" PkiType="+PkiType);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18008);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Signing with a caller-supplied Base64 certificate and key label; labelType 0 becomes 4, the
     * signing-key type used elsewhere. The cached B64SignCert is neither read nor changed.
     */
    public String AdvSignData(byte[] i_inData, int i_algoType, int i_signType,String SignCert,String Keylabel,int labelType){
        String outStr = "";
        int inDataLen = i_inData.length;
        byte[] outData = new byte[inDataLen*2 +4096];
        byte[] bufData = null;
        int[] outDataLen = new int[2];
        int rtn = -1;
        if(SignCert.length() <=0 ){
            SetCurStatus(-18008);
            log.log(this.getClass().getName()+" 签名证书为空");
            return outStr;
        }
        if(!(Keylabel != ""&&Keylabel.length()>0)){
            log.log("lableName is empty,length ="+Keylabel.length());
            SetCurStatus(-18008);
            return outStr;
        }
        int labelType0;
        if( labelType == 0 ){
            labelType0 = 4;
        }else{
            labelType0 = labelType;
        }
        try{
            if( i_algoType == 0x8004 ||i_algoType == 0x8003){
                switch ( PkiType ){
                    case 0:
                        rtn = GdcaJni.GDCA_OOpkiSignData(Keylabel.getBytes(), Keylabel.length(), labelType0, SignCert.getBytes(), SignCert.length(),
                                i_inData, inDataLen, outData, outDataLen);
                        break;
                    default:
                        rtn = GdcaJni.GDCA_OpkiSignData(Keylabel.getBytes(), Keylabel.length(), labelType0, SignCert.getBytes(), SignCert.length(),
                                i_inData, inDataLen, i_algoType, i_signType, outData, outDataLen);
                        break;
                }
            }else{
                SetCurStatus(-18008);
                log.log("GDCA_OpkiSignData 算法标识错误 i_algoType："+ i_algoType);
                return outStr;
            }

            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0 ; i< outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf ==1 ){
                    log.log("GDCA_OpkiSignData ok PkiType="+PkiType);
                }
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_OpkiSignData error:"+rtn+" PkiType="+PkiType);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18008);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }


    /**
     * Behaves like AdvSignData but takes the certificate from the caller and leaves B64SignCert
     * untouched; the key label is fixed to LAB_USERCERT_SIG.
     */
    public String testAdvSignData(String SignCert,byte[] i_inData,int i_algoType,int i_signType){
        String outStr = "";
        int ret = -1;
        String labelName="LAB_USERCERT_SIG";
        int inDataLen = i_inData.length;
        byte[] outData = new byte[inDataLen*2 +4096];
        byte[] bufData = null;
        int[] outDataLen = new int[2];
        int labelNameLen = labelName.length();
        if( SignCert.length()<=0 ){
            SetCurStatus(-18008);
            log.log("AdvSignData 签名证书获取失败");
            return outStr;
        }
        try{
            if( i_algoType == 0x8004 ||i_algoType == 0x8003){
                switch ( PkiType ){
                    case 0:
                        ret = GdcaJni.GDCA_OOpkiSignData(labelName.getBytes(), labelNameLen, 4, SignCert.getBytes(), SignCert.length(),
                                i_inData, inDataLen, outData, outDataLen);
                        break;
                    default:
                        ret = GdcaJni.GDCA_OpkiSignData(labelName.getBytes(), labelName.length(), 4, SignCert.getBytes(), SignCert.length(),
                                i_inData, inDataLen, i_algoType, i_signType, outData, outDataLen);
                        break;
                }
            }else{
                SetCurStatus(-18008);
                log.log("GDCA_OpkiSignData 算法标识错误 i_algoType："+ i_algoType);
                return outStr;
            }

            if( ret == 0 ){
                SetCurStatus(ret);
                bufData = new byte[outDataLen[0]];
                for( int i = 0 ; i< outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf ==1 ){
                    log.log("AdvSignData ok PkiType="+PkiType);
                }
            }else{
                SetCurStatus(ret);
                log.log("GDCA_OpkiSignData error:"+ret+" PkiType="+PkiType);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18008);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /* ******************************验证签名 ******************************
     * @i_checkCert 入参，用证书签名需自行提取
     * @i_clearText 入参，待验证签名的原文
     * @i_signature 入参，待验证的签名值 String类型
     * @i_algoType  入参，算法标识32771、32772
     * @i_signType  入参，数字签名数据类型
    0-数字签名时，签名原文包含在签名数据中
    1-数字签名时，签名原文不包含在签名数据中
     */
    public boolean AdvVerifySign(String i_checkCert,byte[] i_clearText, String i_signature, int i_algoType, int i_signType){
        // Verifies i_signature against i_checkCert (both passed as text bytes with their char
        // counts) and the clear text. Empty clear text is rejected only when i_signType is 0. The
        // algorithm id is limited to 0x8004 and 0x8003, and the OOpki variant ignores both the id
        // and i_signType. The method returns true only when the native result is 0.
        int tips = -1;
        boolean flag = false;
        int i_checkCertLen = i_checkCert.length();
        int i_signatureLen = i_signature.length();
        int i_clearTextLen = i_clearText.length;
        if( i_checkCertLen <= 0 ){
            log.log("AdvVerifySign 入参错误 证书为空");
            SetCurStatus(-18009);
            return flag;
        }
        if( i_signatureLen <= 0 ){
            log.log("AdvVerifySign 入参错误 签名值为空");
            SetCurStatus(-18009);
            return flag;
        }
        if( i_clearTextLen <= 0 ){
            if( i_signType == 0 ){
                log.log("AdvVerifySign 入参错误 原文为空");
                SetCurStatus(-18009);
                return flag;
            }
        }
        try{

            if( i_algoType == 0x8004 ||i_algoType == 0x8003){
                switch ( PkiType ){
                    case 0:
                        tips = GdcaJni.GDCA_OOpkiVerifyData(i_checkCert.getBytes(), i_checkCertLen,i_clearText,i_clearTextLen,i_signature.getBytes(),i_signatureLen);
                        break;
                    default:
                        tips = GdcaJni.GDCA_OpkiVerifyData(i_checkCert.getBytes(), i_checkCertLen,i_clearText,i_clearTextLen,
                                i_signature.getBytes(),i_signatureLen,i_algoType,i_signType);
                        break;
                }
            }else{
                SetCurStatus(-18009);
                log.log("AdvVerifySign 入参错误 i_algoType "+ i_algoType);
                return flag;
            }

            if( tips == 0 ){
                SetCurStatus(tips);
                flag = true;
                if( rf ==1){
                    log.log("GDCA_OpkiVerifyData ok PkiType="+PkiType);
                }
            }else{
                log.log("GDCA_OpkiVerifyData error "+tips+"  PkiType="+PkiType);
                log.log("i_checkCert="+i_checkCert);
                log.log("i_signature="+i_signature);
                // AdvBase64Encode sets CurStatus itself, so the SetCurStatus call below must stay
                // after this logging to leave the verify error code in place.
                log.log("AdvBase64Encode i_clearText="+AdvBase64Encode(i_clearText));
                log.log("i_algoType ="+i_algoType);
                SetCurStatus(tips);
                return false;
            }

        }catch(Exception err){
            SetCurStatus(-18009);
            log.log("Exception error "+err.getMessage());
            return false;
        }

        return flag;
    }


    /**
     * Chooses the validation by PkiType: 0 checks the chain against OldRootCA, and any other value
     * uses the CRL or OCSP path. Whatever specific code the check set, a failure ends as -18009
     * and a success as 0.
     */
    public boolean AdvCheckCert(String i_inCert){
        boolean Status = false;
        if( i_inCert.length() <= 0)
        {
            log.log("入参错误，用户证书为空");
            SetCurStatus(-18009);
            return Status;
        }
        switch ( PkiType ){
            case 0:
                Status = CheckOldCert(i_inCert);
                break;
            default:
                Status = AdvGDCACheckCert(i_inCert);
                break;
        }
        if( !Status ){
            log.log("证书验证失败");
            SetCurStatus(-18009);
        }else{
            SetCurStatus(0);
        }
        return Status;
    }
    /**
     * Checks only the signature chain of a DER user certificate against a DER CA certificate; it
     * does no CRL or OCSP lookup. On success CurStatus is left as it was.
     */
    public boolean AdvCheckCert(byte[] i_inCert, byte[] i_caCert){
        boolean Status = false;
        int rtn2 = -1;
        if( i_inCert.length <= 0)
        {
            log.log("入参错误，用户证书为空");
            SetCurStatus(-18009);
            return Status;
        }
        if( i_caCert.length <= 0)
        {
            log.log("入参错误，CA证书为空");
            SetCurStatus(-18009);
            return Status;
        }
        try{
            rtn2 = GdcaJni.GDCA_VerifyCert(i_inCert, i_inCert.length, i_caCert, i_caCert.length);
            if( rtn2 != 0 ){
                SetCurStatus(rtn2);
                log.log("GDCA_VerifyCert 验证用户证书 error:"+rtn2);
                log.log("GDCA_VerifyCert i_CaCert length="+i_caCert.length);
                log.log("GDCA_VerifyCert i_UserCert length="+i_inCert.length);
                return Status;
            }else{
                if(  rf ==1){
                    log.log("GDCA_VerifyCert ok PkiType="+PkiType);
                }
            }
        }catch(Exception err){
            SetCurStatus(-18010);
            log.log("AdvGDCACheckCert Exception error " + err.getMessage());
            return Status;
        }
        if( rtn2 == 0 ){
            Status = true;
            if( rf == 1)
                log.log("AdvGDCACheckCert 验证用户证书 成功");
        }else{
            SetCurStatus(-18010);
            Status = false;
        }

        return Status;
    }

    /**
     * Requires SetOldRootCA to have stored a Base64 root certificate first. GDCA_VerifyCert is
     * called outside any try block, so an exception from it reaches the caller.
     */
    public boolean CheckOldCert(String UserCert){
        boolean Status = false;
        byte[] i_CaCert =null;
        byte[] i_UserCert = null;
        int rtn2 = -1;
        if( OldRootCA.length <= 0 ){
            log.log("CA证书为空");
            SetCurStatus(-18010);
            return Status;
        }
        // Trimming removes padding and line ends around the stored text before it is decoded.
        i_CaCert = AdvBase64Decode(new String(OldRootCA).trim());
        if( i_CaCert.length<=0 ){
            log.log("CA证书解码失败");
            SetCurStatus(-18010);
            return false;
        }
        i_UserCert = AdvBase64Decode(UserCert);
        if( i_UserCert.length<=0 ){
            log.log("用户证书解码失败");
            SetCurStatus(-18010);
            return Status;
        }
        rtn2 = GdcaJni.GDCA_VerifyCert(i_UserCert, i_UserCert.length, i_CaCert, i_CaCert.length);
        if( rtn2 != 0 ){
            SetCurStatus(rtn2);
            log.log("GDCA_VerifyCert 验证用户证书 error:"+rtn2);
            log.log("i_CaCert="+i_CaCert);
            log.log("i_UserCert="+i_UserCert);
            log.log("GDCA_VerifyCert CA_CERT length="+i_CaCert.length);
            log.log("GDCA_VerifyCert i_UserCert length="+i_UserCert.length);
            return Status;
        }else{
            Status = true;
            if(rf == 1)
                log.log("GDCA_VerifyCert ok PkiType="+PkiType);
        }

        return Status;
    }

    /**
     * Checks the DER certificate chain directly, with no length checks and no try block. Success
     * leaves CurStatus unchanged.
     */
    public boolean AdvGDCAAuth(byte[] UserCert, byte[] caCert){
        boolean Status = false;
        int rtn = 0;
        rtn = GdcaJni.GDCA_VerifyCert(UserCert, UserCert.length, caCert, caCert.length);
        if( rtn != 0 ){
            SetCurStatus(rtn);
            log.log("GDCA_VerifyCert 验证用户证书 error:"+rtn);
            log.log("GDCA_VerifyCert CA_CERT length="+caCert.length);
            log.log("GDCA_VerifyCert UserCert length="+UserCert.length);
            Status = false;
        }else{
            Status = true;
            if( rf == 1)
                log.log("GDCA_VerifyCert ok PkiType="+PkiType);
        }
        return Status;
    }
    /*********************************   对称加密*********************************
     * @i_symmAlgo 加密算法标识(26115、26625、9)
     * @i_symmkey  对称加密密钥，String类型
     * @i_indata   类的形式的明文数据
     * return      返回密文的类的形式
     * */
    public String AdvSymmEncrypt(int i_symmAlgo,String i_symmkey,byte[] i_indata){
        // Encrypts with mode 1 of GDCA_OpkiSymmCryptData whatever the PkiType, using the key
        // string's bytes and its char count. The result is returned as trimmed text, on the same
        // terms as the envelope and signature calls.
        String outStr = "";
        int i_symmkeyLen = i_symmkey.length();
        int inDataLen = i_indata.length;
        int tips = -1;
        byte[] outData = new byte[inDataLen*2 + 1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        if( inDataLen <= 0 ){
            SetCurStatus(-18011);
            log.log("AdvSymmEncrypt inData 输入数据为空");
            return outStr;
        }
        if( i_symmkeyLen <= 0 ){
            SetCurStatus(-18011);
            log.log("AdvSymmEncrypt i_symmkey 输入数据为空");
            return outStr;
        }
        try{
            if( i_symmAlgo==0x6603 || i_symmAlgo==0x6801 || i_symmAlgo == 9 ){
                tips = GdcaJni.GDCA_OpkiSymmCryptData(1, i_symmAlgo,i_symmkey.getBytes(), i_symmkeyLen,i_indata, inDataLen,outData, outDataLen);
            }else{
                SetCurStatus(-18011);
                log.log("AdvSymmEncrypt i_symmAlgo error:"+ i_symmAlgo);
                return outStr;
            }

            if( tips == 0 ){
                SetCurStatus(tips);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf ==1 ){
                    log.log("GDCA_OpkiSymmCryptData ok");
                }
            }else{
                SetCurStatus(tips);
                log.log("GDCA_OpkiSymmCryptData error:"+tips);
                return outStr;
            }

        }catch(Exception err){
            SetCurStatus(-18011);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }


    /*******************************对称解密*******************************
     * @i_symmAlgo 加密算法标识(26115、26625、9)
     * @i_symmkey  对称加密密钥，String类型
     * @i_indata   String类的形式的密文数据
     * return      返回明文的类的形式
     * */
    public byte[] AdvSymmDecrypt( int i_symmAlgo, String i_symmkey, String i_indata){
        // Decrypts with mode 0 of the same call. The ciphertext string's default-charset bytes are
        // passed with its char count. Empty data or an empty key returns null; an unknown
        // algorithm, a native error or an exception returns an empty array.
        byte[] outStr =null;
        int inDataLen = i_indata.length();
        int i_symmkeyLen = i_symmkey.length();
        int tips = -1;
        byte[] outData = new byte[inDataLen*2 + 1024];
        int[] outDataLen = new int[2];
        if( inDataLen <= 0 ){
            SetCurStatus(-18012);
            log.log("AdvSymmDecrypt inData 输入数据为空");
            return outStr;
        }
        if( i_symmkeyLen <= 0 ){
            SetCurStatus(-18012);
            log.log("AdvSymmDecrypt i_symmkey 输入数据为空");
            return outStr;
        }
        try{
            if( i_symmAlgo==0x6603 || i_symmAlgo==0x6801 || i_symmAlgo == 9 ){
                tips = GdcaJni.GDCA_OpkiSymmCryptData(0, i_symmAlgo,i_symmkey.getBytes(), i_symmkeyLen,i_indata.getBytes(), inDataLen,outData, outDataLen);
            }else{
                SetCurStatus(-18012);
                log.log("AdvSymmDecrypt i_symmAlgo error:"+i_symmAlgo);
                outStr = new byte[0];
                return outStr;
            }

            if( tips==0 ){
                SetCurStatus(tips);
                outStr = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    outStr[i] = outData[i];
                }
                if( rf ==1 ){
                    log.log("GDCA_OpkiSymmCryptData ok");
                }
            }else{
                SetCurStatus(tips);
                outStr = new byte[0];
                log.log("GDCA_OpkiSymmCryptData error:"+tips);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18012);
            log.log("Exception error"+err.getMessage());
            outStr = new byte[0];
            return outStr;
        }

        return outStr;
    }
    /*********************************   对称加密*********************************
     * @symmKeyObj  对称密钥对象
     * @inData      加密数据
     * return      返回密文
     * */
    public byte[] AdvSymmEncrypt(int symmKeyObj, byte[] inData ){
        // Encrypts with a key the device already holds, named by the int handle symmKeyObj, and
        // returns raw bytes. It returns null on a null input, a native error or an exception. The
        // buffer is 2n + 1024 bytes.
        byte[] bufData = null;
        int[] outDataLen = new int[2];
        int rtn = -1;
        if( inData == null ){
            SetCurStatus(-18011);
            log.log("AdvSymmEncrypt inData 输入数据为空");
            return bufData;
        }
        int inDataLen = inData.length;
        byte[] outData = new byte[inDataLen*2 + 1024];
        try{
            rtn = GdcaJni.GDCA_SymmEncrypt(symmKeyObj, inData, inDataLen, outData, outDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                if( rf ==1 ){
                    log.log("GDCA_SymmEncrypt ok");
                }
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_SymmEncrypt error:"+rtn);
                return bufData;
            }

        }catch(Exception err){
            SetCurStatus(-18011);
            log.log("Exception error "+err.getMessage());
            return bufData;
        }

        return bufData;
    }
    /*******************************对称解密*******************************
     * @symmKeyObj  对称密钥对象
     * @inData      密文数据
     * return      返回明文
     * */
    public byte[] AdvSymmDecrypt( int symmKeyObj, byte[] inData ){
        // Counterpart of the handle-based encrypt: raw bytes in, raw plaintext out, null on
        // failure.
        byte[] bufData = null;
        int[] outDataLen = new int[2];
        int rtn = -1;
        if( inData == null ){
            SetCurStatus(-18012);
            log.log("AdvSymmDecrypt inData 输入数据为空");
            return bufData;
        }
        int inDataLen = inData.length;
        byte[] outData = new byte[inDataLen*2 + 1024];
        try{
            rtn = GdcaJni.GDCA_SymmDecrypt(symmKeyObj, inData, inDataLen, outData, outDataLen);
            if( rtn==0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                if( rf ==1 ){
                    log.log("GDCA_SymmDecrypt ok");
                }
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_SymmDecrypt error:"+rtn);
                return bufData;
            }
        }catch(Exception err){
            SetCurStatus(-18012);
            log.log("Exception error"+err.getMessage());
            return bufData;
        }

        return bufData;
    }
    /*********************************  杂凑*************************************
     * @hashAlgo  哈希算法标识32772->SHA1
     * @i_inData  待杂凑数据
     * return      返回杂凑值
     * */
    public String AdvHashData(int hashAlgo,byte[] i_inData){
        // Accepts hash ids 0x8004 and 0x8003 only. The digest bytes are turned into a String in
        // the platform charset and trimmed before return. An empty input array is not rejected
        // here but passed to the device.
        int tips = -1;
        int inDataLen = i_inData.length;
        byte[] outData = new byte[inDataLen*2 + 1024];
        int[] outDataLen = new int[2];
        byte[] bufData  = null;
        String outStr ="";
        try{
            if(  hashAlgo == 0x8004||hashAlgo == 0x8003){
                tips = GdcaJni.GDCA_OpkiHashData(hashAlgo, i_inData, inDataLen, outData, outDataLen);
            }else{
                SetCurStatus(-18013);
                log.log("  error 算法标识错误");
                return outStr;
            }

            if( tips== 0 ){
                SetCurStatus(tips);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
            }else{
                SetCurStatus(tips);
                log.log("GDCA_OpkiHashData error "+tips);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18013);
            log.log("Exception error"+err.getMessage());
            return outStr;
        }
        return outStr;

    }

    /**
     * AdvBase64Decode returns an empty array rather than null on failure, so a bad Base64 input
     * reaches the chosen check as zero bytes.
     */
    public boolean AdvGDCACheckCert(String UserCert){
        byte[] i_UserCert = AdvBase64Decode(UserCert);
        if( i_UserCert==null ){
            log.log("用户证书解码失败");
            SetCurStatus(-18010);
            return false;
        }
        if( Online.equalsIgnoreCase("true") ){
            return GDCAOnlineCheckCert(i_UserCert);
        }else{
            return GDCALocalCheckCert(i_UserCert);
        }
    }

    /**
     * Runs three device checks in order: the CRL signature against the CA, the user certificate
     * against the CA, then the certificate serial against the CRL. The first nonzero code is
     * stored and false is returned. The CA DER is fetched and cached on first use.
     */
    private boolean GDCALocalCheckCert(byte[] UserCert){
        boolean Status = false;
        byte[] i_CaCert =null;
        int rtn1 = 0;
        int rtn2 = 0;
        int rtn3 = 0;
        if( UserCert == null ){
            SetCurStatus(-18010);
            log.log("入参错误，用户证书为空");
            return Status;
        }
        try{
            if( derCaCert == null ){
                String B64CaCert = AdvGetCert(3);
                if( B64CaCert.length()>0 && B64CaCert!= "" ){
                    derCaCert = AdvBase64Decode(B64CaCert);
                    if( derCaCert == null ){
                        log.log("CA证书解码失败");
                        SetCurStatus(-18010);
                        return Status;
                    }
                }else{
                    SetCurStatus(-18010);
                    log.log("CA证书获取失败");
                    return Status;
                }
            }

            i_CaCert = derCaCert;
            // read() returns an empty array, not null, when the file cannot be read, so
            // GDCA_VerifyCrl then gets zero bytes and returns its own error code.
            byte[] CrlData = read(CrlPath);
            rtn1 = GdcaJni.GDCA_VerifyCrl(CrlData,CrlData.length, i_CaCert,i_CaCert.length);
            if( rtn1 != 0 ){
                SetCurStatus(rtn1);
                log.log("GDCA_VerifyCrl error:"+rtn1);
                log.log("GDCA_VerifyCrl Crl="+CrlData);
                log.log(" i_CaCert="+i_CaCert);
                return Status;
            }else{
                if( rf ==1){
                    log.log("GDCA_VerifyCrl ok PkiType="+PkiType);
                }
            }
            //	验证用户证书
            rtn2 = GdcaJni.GDCA_VerifyCert(UserCert, UserCert.length, i_CaCert, i_CaCert.length);
            if( rtn2 != 0 ){
                SetCurStatus(rtn2);
                log.log("GDCA_VerifyCert 验证用户证书 error:"+rtn2);
                log.log("i_CaCert="+i_CaCert);
                log.log("GDCA_VerifyCert CA_CERT length="+i_CaCert.length);
                log.log("GDCA_VerifyCert i_UserCert length="+UserCert.length);
                return Status;
            }else{
                if( rf == 1 ){
                    log.log("GDCA_VerifyCert ok PkiType="+PkiType);
                }
            }
            //	验证用户证书是否在本地Crl证书作废列表
            rtn3 = GdcaJni.GDCA_CheckCertByCrl(UserCert, UserCert.length, CrlData, CrlData.length);
            if( rtn3 != 0 ){
                // Assigned directly instead of through SetCurStatus.
                CurStatus = rtn3;
                log.log("GDCA_CheckCertByCrl error:"+rtn3);
                log.log("GDCA_VerifyCrl Crl="+CrlData);
                return Status;
            }else{
                if( rf == 1){
                    log.log("GDCA_CheckCertByCrl ok PkiType="+PkiType);
                }
            }

        }catch(Exception err){
            SetCurStatus(-18010);
            log.log("Exception error "+err.getMessage());
            return Status;
        }
        if( rtn1==0&&rtn2 == 0&&rtn3==0 ){
            Status = true;
            if( rf == 1 )
                log.log("AdvGDCACheckCert 验证用户证书 成功");
        }else{
            SetCurStatus(-18010);
            Status = false;
        }
        return Status;
    }


    /**
     * Verifies the chain locally first, then asks the OCSP service. The steps are: read the local
     * signing certificate, build a TBSRequest for the user certificate's CertID, and sign it with
     * the local key. Then wrap both in an OCSPRequest, Base64-encode it and send it through
     * OCSPCommunicate to OCSPSoapIp and OCSPSoapPort. The certificate is accepted only if the call
     * succeeds and OCSPResponse.asn1Decode returns 0.
     */
    private boolean GDCAOnlineCheckCert(byte[] i_inCert){
        boolean Status = false;
        String failInfo = "";
        int rtn = -1;
        if( i_inCert==null ){
            log.log("入参错误，用户证书为空");
            SetCurStatus(-18014);
            return Status;
        }
        if( derCaCert == null ){
            String B64CaCert = AdvGetCert(3);
            if( B64CaCert.length()<=0 ){
                SetCurStatus(-18014);
                log.log("CA证书获取失败");
                return Status;
            }
            derCaCert = AdvBase64Decode(B64CaCert);

            if( derCaCert == null ){
                log.log("CA证书解码失败");
                SetCurStatus(-18014);
                return Status;
            }
        }
        byte[] i_CaCert = derCaCert;
        rtn = GdcaJni.GDCA_VerifyCert(i_inCert, i_inCert.length, i_CaCert, i_CaCert.length);
        if( rtn != 0 ){
            SetCurStatus(rtn);
            log.log("GDCA_VerifyCert 验证用户证书 error:"+rtn);
            log.log("i_CaCert="+i_CaCert);
            log.log("GDCA_VerifyCert CA_CERT length="+i_CaCert.length);
            log.log("GDCA_VerifyCert i_UserCert length="+i_inCert.length);
            return Status;
        }else{
            if( rf == 1){
                log.log("GDCA_VerifyCert ok PkiType="+PkiType);
            }
        }
        byte[] UsercertByte = i_inCert;
        String lablename = "LAB_USERCERT_SIG";
        byte[] outData = new byte[3*1024];
        byte[] localSignCert = null;
        int[] outDataLen = new int[2];
        // Reads the local signing certificate as raw DER, not Base64, because getSignature embeds
        // it in the request and passes it to GDCA_Pkcs7Sign.
        rtn = GdcaJni.GDCA_ReadLabel(lablename.getBytes(), lablename.length(), 7, outData, outDataLen);
        if( rtn == 0 ){
            SetCurStatus(rtn);
            localSignCert = new byte[outDataLen[0]];
            System.arraycopy(outData, 0, localSignCert, 0, outDataLen[0]);
            if( rf == 1 )
                log.log("GDCA_ReadLabel ok ");
        }else{
            SetCurStatus(rtn);
            log.log("ReadLabel error "+rtn);
            log.log("lablename = "+lablename+" labletype = "+7);
            return Status;
        }
        TBSRequest tbsRequest = getTBSRequest(localSignCert, UsercertByte);
        OCSPSignature signature = getSignature(tbsRequest, localSignCert);
        OCSPRequest ocspRequest = new OCSPRequest();
        ocspRequest.setTbsRequest(tbsRequest);
        ocspRequest.setSignature(signature);
        ocspRequest.asn1Encode();
        // The request DER is encoded with CommonOper rather than the device encoder, so CurStatus
        // is not changed by this step.
        String ocspRequestData = CommonOper.sunBase64Encode(ocspRequest.getCode());
        if( rf == 1){
            log.log("OCSPRequest ="+ocspRequestData);
            log.log("ocspRequest byte length="+ocspRequest.getLength());
        }
        OCSPCommunicate Comm = new OCSPCommunicate(log);
        PKI_DATA OCSPoutData = new PKI_DATA();
        // executeCall puts the response in OCSPoutData and reports its outcome in Comm.errCode.
        // The returned string is used only as the failure text.
        String resString = Comm.executeCall(ocspRequestData, OCSPSoapIp, OCSPSoapPort, OCSPoutData);
            /* 根据验证结果返回验证结果*/
        if( Comm.errCode == 0 ){
                /* 对OCSP回执包的解码*/
            byte[] OcspResByte = AdvBase64Decode(OCSPoutData.getValueString());
            // The response object gets the CA DER as well as the response bytes before it is
            // decoded.
            OCSPResponse OCSPRes = new OCSPResponse(log);
            OCSPRes.setCode(OcspResByte);
            OCSPRes.setCaCert(i_CaCert);

                /* 对OCSP回执包的译码*/
            rtn = OCSPRes.asn1Decode();
            if( rtn == 0 ){
                    /* 验证成功*/
                Status = true;
            }else{
                Status = false;
                SetCurStatus(rtn);
                log.log("证书验证失败 ret ="+rtn+" cert="+AdvBase64Encode(localSignCert));
            }
        }else{
            // A transport or service error is stored in CurStatus exactly as errCode gives it.
            rtn = Comm.errCode;
            failInfo = resString;
            Status = false;
            SetCurStatus(rtn);
            log.log("证书验证失败 ="+failInfo);
        }
        return Status;
    }

    /**
     * Builds a version field and a single Request holding the user certificate's CertID, then
     * ASN.1-encodes the whole TBSRequest. It returns null only when encoding the Request fails.
     */
    private TBSRequest getTBSRequest(byte[] LocalcertByte,  byte[] UsercertByte){
        TBSRequest tbsRequest = new TBSRequest();

        tbsRequest.setVersion(); //设置版本号

        Request request = new Request();
        request.setCertID(getCertID(UsercertByte));
        if( request.asn1Encode() != 0 ){
            System.out.println("request 封装失败");
            return null;
        }
        tbsRequest.setRequest(request);

        tbsRequest.asn1Encode();

        return tbsRequest;
    }

    /**
     * Builds the CertID under an "sha1" algorithm identifier. The issuer name is hashed with
     * 0x8004 through pkiOper. The issuer key value is used exactly as GetIssuerKey returns it. The
     * serial number is wrapped in a SerialNumber. Returns null if encoding the serial fails or any
     * step throws.
     */
    private CertID getCertID(byte[]  CertByte){
        CertID certID=null;
        try{
            AlgorithmIdentifier algo = new AlgorithmIdentifier("sha1");
            GetCertInfo GCI = new GetCertInfo(CertByte);
            PKI_DATA Data = new PKI_DATA();
            // One PKI_DATA holder is reused for all three getters, so each value must be read
            // before the next getter overwrites it.
            GCI.GetIssuerName(Data);
            byte[] IssuerNameHash = new pkiOper().HashData(Data.getValue(), 0x8004);
            GCI.GetIssuerKey(Data);
            byte[] IssuerKeyHash = Data.getValue();

            GCI.GetCertSerialNumber(Data);
            byte[] SerialbufData = Data.getValue();
            SerialNumber number = new SerialNumber();
            number.setSerialNumber(SerialbufData);

            if( number.asn1Encode() != 0){
                return null;
            }

            certID = new CertID();
            certID.setHashAlgorithm(algo);
            certID.setIssuerNameHash(IssuerNameHash);
            certID.setIssuerKeyHash(IssuerKeyHash);
            certID.setSerialNumber(number);
            certID.asn1Encode();
        }catch(Exception ex){
            ex.printStackTrace();
            return certID;
        }

        return certID;

    }

    /**
     * Makes a PKCS#7 signature over the DER TBSRequest with the LAB_USERCERT_SIG key (type 4) and
     * the local certificate. The result is wrapped as an OCSPSignature labelled
     * "sha1withRSAEncryption" together with that certificate. Returns null if signing fails.
     */
    private OCSPSignature getSignature(TBSRequest tbsRequest, byte[] LocalSignCertByte){
        OCSPSignature signature = new OCSPSignature();
        int rtn = -1;

        byte[] tbsRequestCode = tbsRequest.getCode();

        String KeyLable = "LAB_USERCERT_SIG";
        // For example, a 200-byte TBSRequest and a 1200-byte certificate give 400 + 1200 + 1024 =
        // 2624 bytes.
        byte[] outData = new byte[tbsRequestCode.length * 2 + LocalSignCertByte.length + 1024];
        int[] outDataLen = new int[2];
        byte[] OcspSignValue = null;
        try{
            if( rf ==1 ){
                log.log("localSignCert="+AdvBase64Encode(LocalSignCertByte));
            }
            rtn = GdcaJni.GDCA_Pkcs7Sign(KeyLable.getBytes(), KeyLable.length(), 4, LocalSignCertByte, LocalSignCertByte.length, tbsRequestCode, tbsRequestCode.length, outData, outDataLen);
            if( rtn !=0 ){
                SetCurStatus(rtn);
                log.log("GDCA_Pkcs7Sign error:"+rtn);
                return null;
            }
            SetCurStatus(rtn);
            OcspSignValue = new byte[outDataLen[0]];
            for(int i=0;i<outDataLen[0];i++){
                OcspSignValue[i] = outData[i];
            }
            if( rf ==1 ){
                log.log("OcspSignValue="+AdvBase64Encode(OcspSignValue));
            }
        }catch(Exception err){
            SetCurStatus(-18022);
            log.log("GDCA_Pkcs7Sign error Exception :"+err.getMessage());
            return null;
        }

        signature.setAlgo(new AlgorithmIdentifier("sha1withRSAEncryption"));
        signature.setSignValue(OcspSignValue);
        signature.setCert(LocalSignCertByte);

        signature.asn1Encode();
        return signature;
    }



    //	----------------------D41K信号卡通信包------------------------
    /*
     * @ this.GDCA_CheckDevice() 检查设备状态 Return 0(此卡合法)
     * < 0(此卡非法）
     */
    public int AdvGDCA_CheckDevice(){
        // Returns the native code unchanged, and CurStatus is set only when that code is nonzero.
        // If the call throws, the method returns -1 and sets -18016.
        int rtn = -1;
        try{
            rtn = GdcaJni.GDCA_CheckDevice();
            if( rtn != 0){
                SetCurStatus(rtn);
                log.log("GDCA_CheckDevice error "+rtn);
            }
        }catch(Exception err){
            SetCurStatus(-18016);
            log.log("Exception error"+err.getMessage());
        }
        return rtn;
    }


    /*
     * @ LabelName -----标签名称
     *
     * @ LabelType -----标签类型Value = 1 (SYMM_KEY),Value = 2
     * (PRIVATE_KEY),Value = 3 (PUBLIC_KEY), Value = 4 (SIGN_KEY)
     * Value = 5 (ENC_KEY) , Value = 7 (CERT).
     */
    public String AdvGDCA_ReadLabel(String LabelName, int LabelType){
        // Returns the label's content, at most 4 KB, as platform-charset text with trim applied,
        // so binary labels such as keys or DER certificates do not come back byte for byte.
        // Compare AdvGetCert, which Base64-encodes.
        String outStr = "";
        byte[] outData = new byte[4096];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( LabelName.length()<=0 ){
            SetCurStatus(-18018);
            log.log("标签名为空");
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_ReadLabel(LabelName.getBytes(), LabelName
                    .length(), LabelType, outData, outDataLen);
            if( rtn != 0 ){
                log.log("GDCA_ReadLabel error "+rtn);
                SetCurStatus(rtn);
                return outStr;
            }
            bufData = new byte[outDataLen[0]];
            for( int i = 0;i<outDataLen[0];i++){
                bufData[i] = outData[i];
            }
            outStr = new String(bufData).trim();
            SetCurStatus(rtn);
        }catch(Exception err){
            SetCurStatus(-18018);
            log.log("Exception error " + err.getMessage());
            return outStr;
        }
        return outStr;
    }

    /*
     * @ LoginType -----1 为普通用户 2为超级用户
     *
     * @ OldPin  --老的Pin @ NewPin --新的Pin Return 0 修改PIN 成功
     */
    public int AdvGDCA_ChangePin(int LoginType,String OldPin,String NewPin){
        // Both PINs must be non-empty; otherwise it returns -1 with -18019 and makes no device
        // call. Lengths are char counts passed with default-charset bytes.
        int rtn = -1;
        if(!(OldPin.length()>0&&NewPin.length()>0)){
            SetCurStatus(-18019);
            return rtn;
        }
        try{
            rtn = GdcaJni.GDCA_ChangePin(LoginType, OldPin.getBytes(), OldPin
                    .length(), NewPin.getBytes(), NewPin.length());
            if( rtn != 0 ){
                log.log("GDCA_ChangePin error:"+rtn);
                SetCurStatus(rtn);
            }else{
                SetCurStatus(rtn);
            }
        }catch(Exception err){
            SetCurStatus(-18019);
            log.log("Exception error"+err.getMessage());
            return rtn;
        }
        return rtn;
    }

    /*
     * @ encCert -----用户加密证书
     *
     * @algorithmType --信封加密的算法标识 @inData ------需要加密的数据 Return 加密数据，失败返回null
     */
    public byte[]  AdvGDCA_SealPkcs7Envelope(byte[] encCert, int algorithmType,String inData){
        // Seals inData, as its default-charset bytes, for a DER encryption certificate. Sizes are
        // computed inside the try block, so a null argument ends in the catch with -18020. Returns
        // the raw envelope, or null on any failure.
        int rtn = -1;
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        try{
            int inDataLen = inData.getBytes().length;
            int encCertLen = encCert.length;
            byte[] outData = new byte[inDataLen*2 + encCertLen + 1024];
            if(!(encCert.length>0&&inData.length()>0)){
                SetCurStatus(-18020);
                return bufData;
            }
            rtn = GdcaJni.GDCA_SealPkcs7Envelope(encCert, encCertLen, algorithmType, inData.getBytes(), inDataLen, outData, outDataLen);
            if( rtn != 0 ){
                SetCurStatus(rtn);
                log.log("GDCA_SealPkcs7Envelope error:"+rtn);
                return bufData;
            }
            SetCurStatus(rtn);
            bufData = new byte[outDataLen[0]];
            for(int i=0;i<outDataLen[0];i++){
                bufData[i] = outData[i];
            }
        }catch(Exception err){
            SetCurStatus(-18020);
            log.log("GDCA_SealPkcs7Envelope error Exception: "+err.getMessage());
        }

        return bufData;
    }
    /*
     * @ inData -----需要解密的数据 Return 解密后的数据
     */
    public String AdvGDCA_OpenPkcs7Envelope(byte[] inData){
        // Opens a PKCS#7 envelope with LAB_USERCERT_ENC, label type 5, and returns the content as
        // trimmed platform-charset text. Empty input returns "" with -18021.
        int rtn = -1;
        String outStr = "";
        int inDataLen = inData.length;
        byte[] outData = new byte[inDataLen*2 + 1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        String LableName = "LAB_USERCERT_ENC";
        if(!(inDataLen>0)){
            SetCurStatus(-18021);
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_OpenPkcs7Envelope(LableName.getBytes(), LableName.length(), 5, inData, inDataLen, outData, outDataLen);
            SetCurStatus(rtn);
            if( rtn != 0 ){
                log.log("GDCA_OpenPkcs7Envelope error :"+rtn);
                SetCurStatus(rtn);
                return outStr;
            }
            bufData = new byte[outDataLen[0]];
            for( int i=0;i<outDataLen[0];i++){
                bufData[i] = outData[i];
            }
            outStr = new String(bufData).trim();
        }catch(Exception err){
            SetCurStatus(-18021);
            log.log("GDCA_OpenPkcs7Envelope error Exception: "+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Like the overload above, with a caller-chosen key label; LabelType 0 becomes 5. The error
     * log shows the LabelType the caller passed, not the resolved value.
     */
    public String AdvGDCA_OpenPkcs7Envelope(byte[] inData,String KeyLabel,int LabelType){
        int rtn = -1;
        String outStr = "";
        int inDataLen = inData.length;
        byte[] outData = new byte[inDataLen*2 + 1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        if(!(inDataLen>0)){
            SetCurStatus(-18021);
            return outStr;
        }
        if(!(KeyLabel != ""&&KeyLabel.length()>0)){
            log.log("KeyLabel is empty,length ="+KeyLabel.length());
            SetCurStatus(-18021);
            return outStr;
        }
        int LabelType0;
        if( LabelType == 0 ){
            LabelType0 = 5;
        }else{
            LabelType0 = LabelType;
        }
        try{
            rtn = GdcaJni.GDCA_OpenPkcs7Envelope(KeyLabel.getBytes(), KeyLabel.length(), LabelType0, inData, inDataLen, outData, outDataLen);
            SetCurStatus(rtn);
            if( rtn != 0 ){
                log.log(this.getClass().getName()+" GDCA_OpenPkcs7Envelope error :"+rtn);
                log.log(this.getClass().getName()+" GDCA_OpenPkcs7Envelope KeyLabel="+KeyLabel+" LabelType="+LabelType);
                SetCurStatus(rtn);
                return outStr;
            }
            bufData = new byte[outDataLen[0]];
            for( int i=0;i<outDataLen[0];i++){
                bufData[i] = outData[i];
            }
            outStr = new String(bufData).trim();
        }catch(Exception err){
            SetCurStatus(-18021);
            log.log("GDCA_OpenPkcs7Envelope error Exception: "+err.getMessage());
            return outStr;
        }

        return outStr;
    }
    /*
     * @ SignCert -----签名证书 @ inData --- 原文 Return 签名值，失败返回null
     */
    public byte[] AdvGDCA_Pkcs7Sign(byte[] SignCert,String inData){
        // Makes a PKCS#7 signature over the default-charset bytes of inData with the
        // LAB_USERCERT_SIG key and the given DER certificate. Returns raw bytes, or null on
        // failure. The native error code goes to standard output, not the log.
        int rtn = -1;
        String KeyLable = "LAB_USERCERT_SIG";
        int SignCertLen = SignCert.length;
        int[] outDataLen = new int[2];
        byte[] bufData = null;

        try{
            int inDataLen = inData.getBytes().length;
            byte[] outData = new byte[inDataLen*2 + SignCertLen + 1024];
            if(!(SignCertLen>0&&inDataLen>0)){
                SetCurStatus(-18022);
                return bufData;
            }
            rtn = GdcaJni.GDCA_Pkcs7Sign(KeyLable.getBytes(), KeyLable.length(), 4, SignCert, SignCertLen, inData.getBytes(), inDataLen, outData, outDataLen);
            if( rtn != 0 ){
                SetCurStatus(rtn);
                System.out.println("GDCA_Pkcs7Sign error:"+rtn);
                return bufData;
            }
            SetCurStatus(rtn);
            bufData = new byte[outDataLen[0]];
            for( int i = 0 ;i<outDataLen[0]; i++){
                bufData[i] = outData[i];
            }
        }catch(Exception err){
            SetCurStatus(-18022);
            log.log("GDCA_Pkcs7Sign error Exception :"+err.getMessage());
            return bufData;
        }

        return bufData;
    }

    /**
     * Like the overload above with a caller-chosen key label; LabelType 0 becomes 4. The label
     * check and the inData.getBytes call run before the try block, so a null KeyLabel or inData
     * throws to the caller.
     */
    public byte[] AdvGDCA_Pkcs7Sign(byte[] SignCert,String inData,String KeyLabel,int LabelType){
        int rtn = -1;
        int SignCertLen = SignCert.length;
        byte[] outData;
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        if(!(KeyLabel != ""&&KeyLabel.length()>0)){
            log.log("lableName is empty,length ="+KeyLabel.length());
            SetCurStatus(-18022);
            return bufData;
        }
        int LabelType0;
        if( LabelType == 0 ){
            LabelType0 = 4;
        }else{
            LabelType0 = LabelType;
        }
        int inDataLen = inData.getBytes().length;
        outData = new byte[inDataLen*2 + SignCertLen + 1024];
        try{
            if(!(SignCertLen>0&&inDataLen>0)){
                SetCurStatus(-18022);
                return bufData;
            }
            rtn = GdcaJni.GDCA_Pkcs7Sign(KeyLabel.getBytes(), KeyLabel.length(), LabelType0, SignCert, SignCertLen, inData.getBytes(), inDataLen, outData, outDataLen);
            if( rtn != 0 ){
                SetCurStatus(rtn);
                log.log("GDCA_Pkcs7Sign error:"+rtn);
                return bufData;
            }
            SetCurStatus(rtn);
            bufData = new byte[outDataLen[0]];
            for( int i = 0 ;i<outDataLen[0]; i++){
                bufData[i] = outData[i];
            }
        }catch(Exception err){
            SetCurStatus(-18022);
            log.log("GDCA_Pkcs7Sign error Exception :"+err.getMessage());
            return bufData;
        }

        return bufData;
    }

    /*
     * @ SignCert -----签名证书
     *
     * @ inData --- 签名值
     */
    public String AdvGDCA_Pkcs7Verify(byte[] SignCert,byte[] inData){
        // Verifies a PKCS#7 signature against the DER certificate and returns the content the
        // device extracts from it as trimmed text, or "" on failure.
        String outStr = "";
        int SignCertLen = SignCert.length;
        int inDataLen = inData.length;
        byte[] outData = new byte[inDataLen*2 + SignCertLen + 1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;

        if(!(SignCertLen>0&&inDataLen>0)){
            SetCurStatus(-18023);
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_Pkcs7Verify(SignCert, SignCertLen, inData, inDataLen, outData, outDataLen);
            if( rtn != 0 ){
                log.log("GDCA_Pkcs7Verify error:"+rtn);
                // These Base64 calls set CurStatus, so the native code is stored only after them.
                log.log("cert="+AdvBase64Encode(SignCert)+" signatureValue ="+AdvBase64Encode(inData));
                log.log("cert byte length="+SignCert.length+" signatureValue ="+inData.length);
                SetCurStatus(rtn);
                return outStr;
            }
            SetCurStatus(rtn);
            bufData = new byte[outDataLen[0]];
            for( int i = 0;i<outDataLen[0]; i++){
                bufData[i] = outData[i];
            }
            outStr = new String(bufData).trim();
        }catch(Exception err){
            SetCurStatus(-18023);
            log.log("GDCA_Pkcs7Verify error :"+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /*
     * @ LabelName -----需要获取公钥的标签值
     *
     * @ LabelType ---标签类型
     */
    public String AdvGDCA_GetPubLicKey(String LabelName,int LabelType){
        // Asks the device for the public key under the label and returns it as trimmed
        // platform-charset text from a 2 KB buffer.
        int rtn = -1;
        String outStr = "";
        byte[] outData = new byte[2048];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        if(!(LabelName.length() > 0)){
            SetCurStatus(-18024);
            log.log("标签名为空");
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_GetPubLicKey(LabelName.getBytes(), LabelName.length(), LabelType, outData, outDataLen);
            if( rtn != 0 ){
                SetCurStatus(rtn);
                log.log("GDCA_GetPubLicKey error:"+rtn);
                return outStr;
            }
            SetCurStatus(rtn);
            bufData = new byte[outDataLen[0]];
            for( int i = 0;i<outDataLen[0];i++){
                bufData[i] = outData[i];
            }
            outStr = new String(bufData).trim();
        }catch(Exception err){
            SetCurStatus(-18024);
            log.log("GDCA_GetPubLicKey error " + err.getMessage());
            return outStr;
        }

        return outStr;
    }
    //Tsp签名
    public String AdvTspSign(byte[]inData,int i_algoType){
        // Reads the TSP certificate (label type 7) fresh on every call and keeps it in
        // TspSignCert. It then signs with the LAB_USERCERT_TSP key, type 4, and a fixed sign type
        // of 1. Unlike AdvSignData, i_algoType is not checked here; it is passed straight to the
        // Opki variant and ignored by the OOpki one.
        String outStr = "";
        int rtn = -1;
        int inDataLen = inData.length;
        byte[] outData = new byte[inDataLen*2 +4096];
        byte[] bufData = null;
        int[] outDataLen = new int[2];
        String labelName="LAB_USERCERT_TSP";
        int labelNameLen = labelName.length();
        if(inData.length<=0){
            SetCurStatus(-18025);
            log.log("输入数据为空");
            return outStr;
        }
        String TSPSignCert = AdvGetCert(7);
        if( TSPSignCert.length()<=0 ){
            SetCurStatus(-18025);
            log.log("AdvTSPSign 签名证书获取失败");
            return outStr;
        }
        TspSignCert = TSPSignCert;
        try{
            switch ( PkiType ){
                case 0:
                    rtn = GdcaJni.GDCA_OOpkiSignData(labelName.getBytes(), labelNameLen, 4, TSPSignCert.getBytes(), TSPSignCert.length(),
                            inData, inDataLen, outData, outDataLen);
                    break;
                default:
                    rtn = GdcaJni.GDCA_OpkiSignData(labelName.getBytes(), labelName.length(), 4, TSPSignCert.getBytes(), TSPSignCert.length(),
                            inData, inDataLen, i_algoType, 1, outData, outDataLen);
                    break;
            }
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0 ; i< outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf ==1 ){
                    log.log("GDCA_OpkiSignData ok PkiType="+PkiType);
                }
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_OpkiSignData error:"+rtn+" PkiType="+PkiType);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18025);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    //Ocsp签名
    public String AdvOcspSign(byte[]inData,int i_algoType){
        // Same flow as AdvTspSign but with the OCSP certificate, read as certType 8, and the
        // LAB_USERCERT_OCSP key. The result is kept in OcspSignCert.
        String outStr = "";
        int rtn = -1;
        int inDataLen = inData.length;
        byte[] outData = new byte[inDataLen*2 +4096];
        byte[] bufData = null;
        int[] outDataLen = new int[2];
        String labelName="LAB_USERCERT_OCSP";
        int labelNameLen = labelName.length();
        if(inData.length<=0){
            SetCurStatus(-18026);
            log.log("输入数据为空");
            return outStr;
        }
        String OCSPSignCert = AdvGetCert(8);
        if( OCSPSignCert.length()<=0 ){
            SetCurStatus(-18026);
            log.log("AdvTSPSign 签名证书获取失败");
            return outStr;
        }
        OcspSignCert = OCSPSignCert;
        try{
            switch ( PkiType ){
                case 0:
                    rtn = GdcaJni.GDCA_OOpkiSignData(labelName.getBytes(), labelNameLen, 4, OCSPSignCert.getBytes(), OCSPSignCert.length(),
                            inData, inDataLen, outData, outDataLen);
                    break;
                default:
                    rtn = GdcaJni.GDCA_OpkiSignData(labelName.getBytes(), labelName.length(), 4, OCSPSignCert.getBytes(), OCSPSignCert.length(),
                            inData, inDataLen, i_algoType, 1, outData, outDataLen);
                    break;
            }
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0 ; i< outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf ==1 ){
                    log.log("GDCA_OpkiSignData ok PkiType="+PkiType);
                }
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_OpkiSignData error:"+rtn+" PkiType="+PkiType);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18026);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }


    /**
     * Decodes the Base64 certificate and returns the field chosen by infoType, 1 through 9, from a
     * 3072-byte (8*384) buffer as trimmed text.
     */
    public String AdvGetCertInfo(String CertData,int infoType){
        String outStr = "";
        int CertDataLen = CertData.length();
        byte[] outData = new byte[8*384];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( CertDataLen<=0 ){
            log.log("AdvGetCertInfo error 证书数据为空");
            SetCurStatus(-18029);
            return outStr;
        }
        if( infoType<1||infoType>9 ){
            log.log("AdvGetCertInfo  error infoType");
            SetCurStatus(-18029);
            return outStr;
        }

        try{
            byte[] CertDataDer = AdvBase64Decode(CertData);
            // AdvBase64Decode signals failure only through CurStatus and an empty array, so the
            // status is read back here before the device call.
            rtn = GetCurStatus();
            if( rtn != 0 ){
                log.log("AdvBase64Decode error"+rtn);
                return outStr;
            }
            rtn = GdcaJni.GDCA_GetCertificateInfo(CertDataDer, CertDataDer.length, infoType, outData, outDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1)
                    log.log("GDCA_GetCertificateInfo ok");
            }else{
                log.log("GDCA_GetCertificateInfo error "+rtn);
                SetCurStatus(rtn);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18029);
            log.log("GDCA_GetCertificateInfo Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Parses the certificate with the JDK X.509 factory, not the device, after decoding it with
     * CommonOper. getExtensionValue returns the extension wrapped in a DER OCTET STRING. Missing
     * extensions return "" without changing CurStatus, and success does not set it to 0 either.
     */
    public String AdvGetExtensionValue(String CertData,String OidValue){
        String outStr = "";
        byte[] oidValue=null;
        if((CertData.length()<=0||CertData=="")){
            log.log("AdvGetExtensionValue error 证书数据为空");
            SetCurStatus(-18051);
            return outStr;
        }
        if((OidValue.length()<=0||OidValue=="")){
            log.log("AdvGetExtensionValue  error OidValue为空");
            SetCurStatus(-18051);
            return outStr;
        }
        byte[] UsercertByte = CommonOper.sunBase64Decode(CertData);
        try{
            InputStream inStream = new ByteArrayInputStream(UsercertByte);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate x509cert = (X509Certificate)cf.generateCertificate(inStream);
            inStream.close();

            // The OID must be in dotted-decimal form; surrounding spaces are trimmed.
            byte[] certExten = x509cert.getExtensionValue(OidValue.trim());
            if( certExten != null ){
                // 跳过扩展值外层的两个字节头
                oidValue = new byte[certExten.length-2];
                // The two skipped bytes are the OCTET STRING tag and a short-form length, which
                // covers values of up to 127 bytes. For example, a 10-byte value arrives as 12
                // bytes and 10 are kept.
                for( int i=2;i<certExten.length;i++ ){
                    oidValue[i-2] = certExten[i];
                }
                outStr = new String(oidValue);
            }else{
                outStr = "";
                log.log("证书没有扩展项 "+OidValue);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18051);
            log.log("AdvGetExtensionValue Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Always uses the OOpki encoder, whatever PkiType is. It encodes the default-charset bytes of
     * a String and returns trimmed text.
     */
    public String AdvGDCA_OOpkiBase64Encode(String inData){
        String outStr = "";
        int inDataLen = inData.getBytes().length;
        byte[] outData = new byte[inDataLen*2 + 4];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( inDataLen<=0 ){
            SetCurStatus(-18030);
            log.log("GDCA_OOpkiBase64Encode inData 为空");
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_OOpkiBase64Encode( inData.getBytes(), inDataLen, outData, outDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1)
                    log.log("GDCA_OOpkiBase64Encode ok");
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_OOpkiBase64Encode error"+rtn);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18030);
            log.log("Exception:"+err.getMessage());
            return outStr;
        }

        return outStr;
    }


    /**
     * OOpki decoding that returns the decoded bytes as trimmed platform-charset text, not a byte
     * array, so binary content may not survive.
     */
    public String AdvGDCA_OOpkiBase64Decode(String inData){
        String outStr = "";
        int inDataLen = inData.length();
        byte[] outData = new byte[inDataLen*2];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( inDataLen<=0 ){
            SetCurStatus(-18031);
            log.log("GDCA_OOpkiBase64Decode inData 为空");
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_OOpkiBase64Decode( inData.getBytes(), inDataLen, outData, outDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1)
                    log.log("GDCA_OOpkiBase64Decode ok");
            }else{
                log.log("GDCA_OOpkiBase64Decode error"+rtn);
                SetCurStatus(rtn);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18031);
            log.log("Exception:"+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Passes the Base64 signing and encryption certificate strings to GDCA_OOpkiGenCert. The
     * combined result comes back as trimmed text from a buffer sized to both inputs plus 2048
     * bytes.
     */
    public String AdvGDCA_OOpkiGenCert(String SignCert,String EncCert){
        String outStr = "";
        int SignCertLen = SignCert.length();
        int EncCertLen = EncCert.length();
        byte[] outData = new byte[SignCertLen + EncCertLen+2048];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( SignCertLen<=0 ){
            SetCurStatus(-18032);
            log.log("AdvGDCA_OOpkiGenCert SignCertLen 为空");
            return outStr;
        }
        if( EncCertLen<=0 ){
            SetCurStatus(-18032);
            log.log("AdvGDCA_OOpkiGenCert EncCertLen 为空");
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_OOpkiGenCert(SignCert.getBytes(), SignCertLen, EncCert.getBytes(), EncCertLen, outData, outDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1)
                    log.log("GDCA_OOpkiGenCert ok");
            }else{
                log.log("GDCA_OOpkiGenCert error "+rtn);
                SetCurStatus(rtn);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18032);
            log.log("Exception:"+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Output is limited to a buffer the size of the input certificate text. Errors use -18033,
     * although the empty-input log line names the GenCert method.
     */
    public String AdvGDCA_OOpkiAnalyzeCert(String CertData,int CertType){
        String outStr = "";
        int CertLen = CertData.length();
        byte[] outData = new byte[CertLen];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( CertLen<=0 ){
            SetCurStatus(-18033);
            log.log("AdvGDCA_OOpkiGenCert SignCertLen 为空");
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_OOpkiAnalyzeCert(CertData.getBytes(), CertLen, CertType, outData, outDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1)
                    log.log("GDCA_OOpkiAnalyzeCert ok");
            }else{
                log.log("GDCA_OOpkiAnalyzeCert error"+rtn);
                SetCurStatus(rtn);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18033);
            log.log("Exception:"+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * OOpki signing with the fixed LAB_USERCERT_SIG key (type 4) and a caller-supplied Base64
     * certificate. The three length checks each return "" with -18034.
     */
    public String AdvGDCA_OOpkiSignData(String SignCert,String inData){
        String outStr = "";
        String keyLabel = "LAB_USERCERT_SIG";
        int inDataLen = inData.getBytes().length;
        int keyLabelLen = keyLabel.length();
        int SignCertLen = SignCert.length();
        byte[] outData = new byte[inDataLen*2 + SignCertLen + 1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( inDataLen<=0 ){
            SetCurStatus(-18034);
            log.log("AdvGDCA_OOpkiSignData inData 为空");
            return outStr;
        }
        if( keyLabelLen<=0 ){
            SetCurStatus(-18034);
            log.log("AdvGDCA_OOpkiSignData keyLabelLen 为空");
            return outStr;
        }
        if( SignCertLen<= 0 ){
            SetCurStatus(-18034);
            log.log("AdvGDCA_OOpkiSignData SignCertLen 为空");
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_OOpkiSignData(keyLabel.getBytes(), keyLabelLen, 4, SignCert.getBytes(), SignCertLen,
                    inData.getBytes(), inDataLen, outData, outDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i=0;i<outDataLen[0];i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1)
                    log.log("GDCA_OOpkiSignData ok");
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_OOpkiSignData error "+rtn);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18034);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Returns true only when GDCA_OOpkiVerifyData returns 0. Data length is the byte count of
     * inData, and the signature and certificate lengths are char counts.
     */
    public boolean AdvGDCA_OOpkiVerifyData(String SignCert,String inData,String SignedData){
        boolean flag = false;
        int inDataLen = inData.getBytes().length;
        int SignedDataLen = SignedData.length();
        int SignCertLen = SignCert.length();
        int rtn = -1;
        if( inDataLen<=0 ){
            SetCurStatus(-18035);
            log.log("AdvGDCA_OOpkiVerifyData 明文数据 为空");
            return flag;
        }
        if( SignedDataLen<=0 ){
            SetCurStatus(-18035);
            log.log("AdvGDCA_OOpkiVerifyData 签名数据 为空");
            return flag;
        }
        if( SignCertLen<= 0 ){
            SetCurStatus(-18035);
            log.log("AdvGDCA_OOpkiVerifyData 签名证书数据 为空");
            return flag;
        }
        try{
            rtn = GdcaJni.GDCA_OOpkiVerifyData(SignCert.getBytes(), SignCertLen, inData.getBytes(), inDataLen,
                    SignedData.getBytes(), SignedDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                flag = true;
                if( rf == 1)
                    log.log("GDCA_OOpkiVerifyData ok");
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_OOpkiVerifyData error "+rtn);
                return false;
            }
        }catch(Exception err){
            SetCurStatus(-18035);
            log.log("Exception error "+err.getMessage());
            return flag;
        }

        return flag;
    }

    /**
     * OOpki sealing with no algorithm choice. Returns the envelope as trimmed text, or "" with
     * -18036 or the native code.
     */
    public String AdvGDCA_OOpkiSealEnvelope(String EncCert,String inData){
        String outStr = "";
        int inDataLen = inData.getBytes().length;
        int EncCertLen = EncCert.length();
        byte[] outData = new byte[inDataLen*2 + EncCertLen + 1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( inDataLen <=0 ){
            log.log("AdvGDCA_OOpkiSealEnvelope 明文数据为空");
            SetCurStatus(-18036);
            return outStr;
        }
        if( EncCertLen <=0 ){
            log.log("AdvGDCA_OOpkiSealEnvelope 加密证书为空");
            SetCurStatus(-18036);
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_OOpkiSealEnvelope(EncCert.getBytes(),EncCertLen,inData.getBytes(),inDataLen,outData,outDataLen);
            if( rtn ==0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0 ; i < outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1)
                    log.log("GDCA_OOpkiSealEnvelope ok");
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_OOpkiSealEnvelope error"+rtn);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18036);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Opens an OOpki envelope with the fixed LAB_USERCERT_ENC key, type 5. Returns an empty array
     * on bad input or a native error; if an exception occurs before any array has been assigned,
     * it returns null.
     */
    public byte[] AdvGDCA_OOpkiOpenEnvelope(String inData){
        int inDataLen = inData.length();
        String keyLabel = "LAB_USERCERT_ENC";
        int keyLabelLen = keyLabel.length();
        byte[] outData = new byte[inDataLen*2 + 4096];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( inDataLen<=0 ){
            log.log("AdvGDCA_OOpkiOpenEnvelope inData 输入数据为空");
            SetCurStatus(-18037);
            bufData = new byte[0];
            return bufData;
        }
        if( keyLabelLen<=0 ){
            log.log("AdvGDCA_OOpkiOpenEnvelope keyLabel 输入数据为空");
            SetCurStatus(-18037);
            bufData = new byte[0];
            return bufData;
        }
        try{
            rtn = GdcaJni.GDCA_OOpkiOpenEnvelope(keyLabel.getBytes(), keyLabelLen, 5, inData.getBytes(), inDataLen, outData, outDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0;i < outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                if( rf == 1)
                    log.log("GDCA_OOpkiOpenEnvelope ok");
            }else{
                SetCurStatus(rtn);
                bufData = new byte[0];
                log.log("GDCA_OOpkiOpenEnvelope error "+rtn);
                return bufData;
            }

        }catch(Exception err){
            SetCurStatus(-18037);
            log.log("Exception error "+err.getMessage());
            return bufData;
        }

        return bufData;
    }

    /**
     * Password-based encryption. Both lengths are byte counts, and the result is trimmed text.
     */
    public String AdvGDCA_OOpkiPbkEncrypt(String password,String inData){
        String outStr="";
        int passwordLen = password.getBytes().length;
        int inDataLen = inData.getBytes().length;
        byte[] outData = new byte[inDataLen*2 +1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( inDataLen <=0 ){
            SetCurStatus(-18038);
            log.log("AdvGDCA_OOpkiPbkEncrypt inData 输入数据为空");
            return outStr;
        }
        if( passwordLen <=0 ){
            SetCurStatus(-18038);
            log.log("AdvGDCA_OOpkiPbkEncrypt passwordLen 输入数据为空");
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_OOpkiPbkEncrypt(password.getBytes(), passwordLen, inData.getBytes(), inDataLen, outData, outDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0;i < outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1)
                    log.log("GDCA_OOpkiPbkEncrypt ok");
            }else{
                SetCurStatus(rtn);
                log.log("GDCA_OOpkiPbkEncrypt error  "+rtn);
                return outStr;
            }
        }catch(Exception err){
            SetCurStatus(-18038);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }

    /**
     * Password-based decryption. The ciphertext length is its char count while the password length
     * is its byte count.
     */
    public String AdvGDCA_OOpkiPbkDecrypt(String password,String inData){
        String outStr="";
        int passwordLen = password.getBytes().length;
        int inDataLen = inData.length();
        byte[] outData = new byte[inDataLen*2 +1024];
        int[] outDataLen = new int[2];
        byte[] bufData = null;
        int rtn = -1;
        if( inDataLen <=0 ){
            SetCurStatus(-18039);
            log.log("AdvGDCA_OOpkiPbkDecrypt inData 输入数据为空");
            return outStr;
        }
        if( passwordLen <=0 ){
            SetCurStatus(-18039);
            log.log("AdvGDCA_OOpkiPbkDecrypt passwordLen 输入数据为空");
            return outStr;
        }
        try{
            rtn = GdcaJni.GDCA_OOpkiPbkDecrypt(password.getBytes(), passwordLen, inData.getBytes(), inDataLen, outData, outDataLen);
            if( rtn == 0 ){
                SetCurStatus(rtn);
                bufData = new byte[outDataLen[0]];
                for( int i = 0;i < outDataLen[0]; i++){
                    bufData[i] = outData[i];
                }
                outStr = new String(bufData).trim();
                if( rf == 1)
                    log.log("GDCA_OOpkiPbkDecrypt ok");
            }else{
                log.log("GDCA_OOpkiPbkDecrypt error:"+rtn);
                SetCurStatus(rtn);
                return outStr;
            }

        }catch(Exception err){
            SetCurStatus(-18039);
            log.log("Exception error "+err.getMessage());
            return outStr;
        }

        return outStr;
    }
	//获取时间戳
	public String AdvGetStamp(byte[] i_inData)
	{
		// Hashes the data with 0x8004 through pkiOper and requires a 20-byte digest. It reads the
		// system name from the licence file and requests a stamp from TspSoapIp and TspSoapPort.
		// On failure it returns an error text (a fixed message, GTS.failInfo or the exception
		// message) rather than "", so callers must check GetCurStatus() for 0.
		int ret = 0;
		String outStr = "";
		PKI_DATA inData = new PKI_DATA();
		PKI_DATA outData = new PKI_DATA();

		//创建时间戳操作的对象
		GdcaTimeStamp GTS = null;
		int SHA1 = 0x8004;
		//用户License中的系统名称
		String SystemName = "";
		byte[] hashbyte = null;
		
		if( i_inData.length <= 0 ) {
			SetCurStatus(-18040);
			log.log("AdvGetStamp i_inData输入数据为空");
			outStr = "i_inData is null";
			return outStr;
		}
	
		try {
			GTS = new GdcaTimeStamp(log);
			pkiOper pki = new pkiOper();
			hashbyte = pki.HashData(i_inData,SHA1);
			if( hashbyte.length <= 0 ){
				CurStatus = -18040;
				log.log("AdvGetStamp error:对原文进行哈希出错");
				outStr = "HashData is error";
				return outStr;
			}
			// A SHA-1 digest is 20 bytes; any other length stops the request.
			if( hashbyte.length != 20 ){
				CurStatus = -18040;
				log.log("AdvGetStamp error:对原文进行哈希出错");
				outStr = "HashData length is error";
				return outStr;
			}
			inData.setByteValue(hashbyte);
			
			//从系统License信息中获取系统名称信息
			SystemName = AdvReadLicence(LicenceFilename);
			
			//调用获取时间戳接口，获取用户的时间戳值
			ret = GTS.pkiGetStamp(inData,SystemName,TspSoapIp, TspSoapPort,outData);
			
			// The stamp text comes from the PKI_DATA that pkiGetStamp filled.
			if( ret == 0 ) {
				outStr = outData.getValueString();
				CurStatus = 0;
				return outStr;
			}else {
				CurStatus = -18040;
				outStr = GTS.failInfo;
				log.log("AdvGetStamp err "+outStr);
				return outStr;
			}
		}
		catch (Exception err) {
			log.log("AdvGetStamp err:"+err.getMessage());
			outStr = err.getMessage();
			CurStatus = -18040;
			return outStr;
		}
	}
	//验证时间戳
	public String AdvVerifyStamp(byte[] i_clearText,String inStampData,String TSACert)
	{
		// Checks in order: hash the clear text, decode the Base64 stamp, parse it, compare its
		// message hash with the local hash, then validate the token signature with BouncyCastle
		// against TSACert. Only after all five pass does it return the stamp time with status 0.
		// Like AdvGetStamp, a failure returns a message string, so check GetCurStatus().
		String outStr = "";		
		byte[] StampDataByte = null;
		byte[] ClearTextHash = null;
		byte[] HashedMessage = null;
		int flag = -18041;
		int SHA1 = 0x8004;


		if( i_clearText.length <= 0 ){
			SetCurStatus(-18041);
			log.log("AdvVerifyStamp i_clearText输入数据为空");
			outStr = "i_clearText is null";
			return outStr;
		}

		if( inStampData.length() <= 0 ) {
			SetCurStatus(-18041);
			log.log("AdvVerifyStamp inStampData 输入数据为空");
			outStr = "inStampData is null";
			return outStr;
		}

		if( TSACert.length() <= 0 ) {
			SetCurStatus(-18041);
			log.log("AdvVerifyStamp TSACert 输入数据为空");
			outStr = "TSACert is null";
			return outStr;
		}
		try{
			pkiOper pki = new pkiOper();
			ClearTextHash = pki.HashData(i_clearText,SHA1);
			if( ClearTextHash.length <= 0 ){
				CurStatus = -18041;
				log.log("AdvVerifyStamp error:对原文进行哈希出错");
				outStr = "HashData is error";
				return outStr;
			}
			
			// xmlB64Decode returns null on bad Base64; the length test below then throws, and the
			// catch reports -18041.
			StampDataByte = xmlB64Decode(inStampData);

			if( StampDataByte.length <= 0 ){
			    CurStatus = -18041;
			    log.log("AdvVerifyStamp error:对时间戳数据解码出错");
			    outStr = "inStampData Base64Decode is error ";
			    return outStr;
			}		
			GdcaTimeStamp GTS = new GdcaTimeStamp(log);

			// ParseTimeStamp fills GTS.hashedMessage and GTS.timeText, which are read only after
			// it returns 0.
			flag = GTS.ParseTimeStamp(StampDataByte);
			
			if( flag !=0 ){
			    CurStatus = flag;
			    log.log("AdvVerifyStamp error:解析时间戳数据出错 ret="+flag);
			    outStr = GTS.failInfo;
			    return outStr;
			}
			HashedMessage = GTS.hashedMessage;
			// Comparing lengths first keeps the byte loop from indexing past the shorter array.
			if(ClearTextHash.length != HashedMessage.length){
			    CurStatus = -18043;
			    log.log("AdvVerifyStamp error:原文的哈希值和时间戳中的哈希值不等 ");
			    outStr = "i_clearText and inStampData  differ ";
			    return outStr;
			}else {
			    for(int ii=0;ii<ClearTextHash.length;ii++){
			        if(ClearTextHash[ii] != HashedMessage[ii]){
			            CurStatus = -18043;
			            log.log("AdvVerifyStamp error:比较哈希值出错 ");
			            outStr = "i_clearText and inStampData  differ ";
			            return outStr;
			        }
			    }
			    //用TSA证书验证时间戳的签名，验证不过时抛出异常
			    new TimeStampResponse(StampDataByte).getTimeStampToken().validate(
			            new JcaSimpleSignerInfoVerifierBuilder().build(new X509CertificateHolder(xmlB64Decode(TSACert))));
			    // validate throws if the signature or TSA certificate does not match, so reaching
			    // this line means the signature check passed.
			    outStr = new String(GTS.timeText);
			    // Drops the final character of the stamp time; an empty timeText makes substring
			    // throw, which the catch turns into -18041.
			    outStr = outStr.substring(0,outStr.length()-1);
			    CurStatus = 0;
			}
			
			return outStr;
		}
		catch(Exception err){
			CurStatus = -18041;
			log.log("AdvVerifyStamp error = "+err.getMessage());
			outStr = err.getMessage();
			return outStr;
		}
	}
	//获取时间戳服务器时间
	public String AdvGetTime(){
		// Asks the time-stamp service for its current time and drops the last character. A failure
		// returns failInfo or the exception message with -18045 instead of "".
		int ret = -1;
		String outStr = "";
		PKI_DATA outData = new PKI_DATA();
		try {
			
			GdcaTimeStamp GTS = new GdcaTimeStamp(log);
			ret = GTS.pkiGetTime(TspSoapIp, TspSoapPort, outData);
			if( ret == 0) {				
				outStr = outData.getValueString();
				outStr = outStr.substring(0, outStr.length()-1);
				CurStatus = 0;				
				return outStr;
			}else {
				CurStatus = -18045;
				outStr = GTS.failInfo;
				log.log("AdvGetTime error "+outStr);
				return outStr;
			}		
			
		}catch(Exception err)
		{
			CurStatus = -18045;
			log.log("AdvGetTime error = "+err.getMessage());
			outStr = err.getMessage();
			return outStr;
		}
		
	}
	
    /*****************************从LDAP下载CRL的接口**********************************
     * @return   Base64编码后的CRL数据
     */
	public String AdvGetCRLFromLDAP()
	{
		//创建对象
		byte[] CRLData = null; 
		// Builds an LDAPProcess from the static LDAP settings, downloads the CRL and returns it
		// Base64-encoded, with CurStatus set by the encoder. A null CRL makes AdvBase64Encode
		// throw, and the catch here sets -18050.
		LDAPProcess ldapprocess = new LDAPProcess(LDAPServer,SearchBase,Port);
		String outStr = "";    
		
		try
		{
			//调用从LDAP获取CRL文件的接口
			CRLData = ldapprocess.WHLDAP_GetCRLFromLDAP();

			//以String类型将Base64编码后的CRL返回
			outStr = AdvBase64Encode(CRLData);

            return outStr;

		} catch( Exception err) 
		{
			SetCurStatus(-18050);
			log.log("AdvGetCRLFromLDAP error = "+err.getMessage());
			return outStr;
		}	
	}
	/*****************************从LDAP获取证书的接口**********************************
     * @ i_searchType   	入参 查询条件类型，i_searchType = 3时，为证书ID
     * @ i_certType   		入参 证书类型
     * @ i_searchValue   	入参 i_searchType查询条件的值
     * @ i_raID             入参
     * @return   Base64编码后的证书数据
     */	
    public String AdvGetCertFromLDAP(int i_searchType,int i_certType,
            String i_searchValue,String i_raID)
    {
    	//创建对象
    	LDAPProcess ldapprocess = new LDAPProcess(LDAPServer,SearchBase,Port);
        // Only search type 3 queries LDAP, by certificate ID. Unlisted types encode an empty
        // array, which gives "" with -18002. Success status comes from AdvBase64Encode; exceptions
        // give -18051.
        String outStr = "";    
        byte[] b_out = null;        
        
    	try
    	{   		
    		
    		switch(i_searchType)
    		{
    		case 1:
    		case 2:
	    			break;
	    			
     		case 3: //证书ID查询
     				b_out = ldapprocess.WHLDAP_GetCertByCertID(i_searchValue);
					break;
    			
    		default:	//入参除1，2，3外的默认值
						b_out = new byte[0];
						break;
    		}    		
    		
			//以String类型将Base64编码后的证书返回
    		outStr = AdvBase64Encode(b_out);
		
            return outStr;

		} catch( Exception err) 
		{
			SetCurStatus(-18051);
			log.log("AdvGetCertFromLDAP error = "+err.getMessage());
			return outStr;
		}	
    	
    	
    }

	/* **************************读取文件**************************************
	 * @param fileName
	 *           文件名.
	 * @return 返回文件的base64编码后的字符串
	 */
	public String AdvReadFromFile(String fileName)
	{
		// Reads the whole file and returns it Base64-encoded. An empty file is treated like a read
		// failure and returns "" with -18040.
		String result = "";
		byte [] data;
		if( fileName == null || fileName.length() <= 0 )
		{
			SetCurStatus(-18040);
			log.log("读文件，文件名为空");
			return result;
		}
		data = read(fileName);			
		if( data.length <= 0 ) 
		{
			SetCurStatus(-18040);
			log.log("读文件错误");
			return result;
		}
		result = this.AdvBase64Encode(data);
		return result;
	}
	
	/******************************写文件**********************************
	 * @param fileName
	 *            文件名.
	 * @param base64Data
	 *            要写入文件的base64编码后的字符串
	 */
	public boolean AdvWriteToFile(String fileName, String base64Data) 
	{
		// Decodes the Base64 text and writes it to the file; empty or undecodable text returns
		// false with -18041 before the file is touched.
		boolean flag = false;
		if(fileName == null || fileName.length() <= 0) 
		{
			SetCurStatus(-18041);
			log.log("写文件，文件名为空");
			return flag;
		}
		byte[] data = this.AdvBase64Decode(base64Data);
		if( data.length <= 0 ) 
		{
			SetCurStatus(-18041);
			log.log("写文件错误");
			return flag;
		}
		this.write(data, fileName);
		// write() reports only through CurStatus, so success is read from it here.
		flag = GetCurStatus() == 0;
		return flag;
	}
	
	/*****************************保存文件********************************
	 * @param data
	 *            文件数据.
	 * @param fileName
	 *            文件名.
	 * 出错时 CurStatus = -18042
	 */
	private synchronized void write(byte[] data, String fileName) 
	{
		// FileOutputStream truncates an existing file, and try-with-resources closes it even when
		// the write fails.
		try (FileOutputStream outputStream = new FileOutputStream(fileName))
		{
			outputStream.write(data);
			outputStream.flush();
			SetCurStatus(0);
		} 
		catch (Exception exception) 
		{
			SetCurStatus(-18042);
			log.log("写文件错误 ");
		}
	}
	
	/**********************读取文件***************************
	 * @param fileName
	 *            文件名.
	 * @return 返回byte[]型 出错时 CurStatus = -18043
	 */
	private synchronized byte[] read(String fileName) 
	{
		// Reads in 1 KB chunks into a growing buffer. It returns an empty array, never null, when
		// the file cannot be opened or read, and sets -18043.
		byte[] buffer = new byte[1024];
		byte[] data = {};
		int readLength;

		try (FileInputStream inputStream = new FileInputStream(fileName))
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

			while ((readLength = inputStream.read(buffer, 0, buffer.length)) != -1) 
			{
				byteStream.write(buffer, 0, readLength);
				byteStream.flush();
			}
			data = byteStream.toByteArray();
			byteStream.close();
			SetCurStatus(0);
		} 
		catch (Exception exception) 
		{
			SetCurStatus(-18043);
			log.log("读文件错误 ");
		}
		return data;
	}
	
	/*************************读配置文件*************************************/
	private synchronized void AdvReadConfig() 
	{
		// Reads LOG_FILE first because the logger built from it is used for the later errors. If
		// DEVICE_TYPE or ServerPasswd is missing it stops early with -18044, leaving the remaining
		// statics as they were.
		ClientConf conf = new ClientConf(ConfigFileName);	//读文件
//		LOG日志文件名
		LogFileName = conf.getParamValue("LOG_FILE");		
		if (LogFileName == null || LogFileName.length() == 0) 
		{
			SetCurStatus(-18044);
			System.out.println("LOG_FILE 为空");
			return;
		}
		log = new GdcaLog(LogFileName);
		
		//加密机类型
		String DeviceTypeStr = conf.getParamValue("DEVICE_TYPE");		
		if (DeviceTypeStr == null || DeviceTypeStr.trim().length() == 0) 
		{
			SetCurStatus(-18044);
			log.log("DeviceTypeStr 为空");
			return;
		}
		// A non-numeric value throws NumberFormatException, which this method does not catch.
		g_int_devType = Integer.parseInt(DeviceTypeStr.trim());
		
		ServerPasswd = conf.getParamValue("ServerPasswd");
		if (ServerPasswd == null || ServerPasswd.length() == 0) 
		{
			SetCurStatus(-18044);
			log.log("ServerPasswd 为空");
				return;
		}
//      本地Crl目录
		CrlPath = conf.getParamValue("DownPath");

		Online = conf.getParamValue("Online");
		TspSoapIp = conf.getParamValue("TspSoapIp");
		TspSoapPort = conf.getParamValue("TspSoapPort");
		OCSPSoapIp = conf.getParamValue("OCSPSoapIp");
		OCSPSoapPort = conf.getParamValue("OCSPSoapPort");
		LDAPServer = conf.getParamValue("LDAPServer");
		SearchBase = conf.getParamValue("SearchBase");
		Port = conf.getParamValue("Port");
		LicenceFilename = conf.getParamValue("LicenceFilename");

		SetCurStatus(0);
		return;
	}
//	读License文件，获取系统名称
	private synchronized String AdvReadLicence(String Filename){
		// Reads ContractName through PropertiesTool and reinterprets its ISO-8859-1 bytes as GBK,
		// which turns a properties-escaped Chinese name back into readable text. Returns "" if
		// reading fails.
		String SystemName = "";

		try{
			PropertiesTool t = new PropertiesTool(Filename);
	        String ContractNumber = t.get("ContractName");
	        SystemName = new String(ContractNumber.getBytes("ISO-8859-1"),"GBK");
	        
		}catch(Exception ex){
			SetCurStatus(-18045);
			System.out.println("AdvReadLicence Error="+ex.getMessage());
		}
		SetCurStatus(0);
		return SystemName;
	}

	/**
	 * Decodes with CommonOper instead of the device and returns null on an exception. It does not
	 * change CurStatus.
	 */
	public synchronized byte[] xmlB64Decode(String data){
	    try{
	        byte[] temp = CommonOper.sunBase64Decode(data);
	        return temp;
	    }catch(Exception e){
	        log.log("xmlB64Decode Exception "+e.getMessage());
	        return null;
	    }
	}

	/**
	 * Encodes with CommonOper and returns null on an exception, also without changing CurStatus.
	 */
	public synchronized String xmlB64Encode(byte[] data){
	    try{
	        return CommonOper.sunBase64Encode(data);
	    }catch(Exception e){
	        log.log("xmlB64Encode Exception "+e.getMessage());
	        return null;
	    }
	}
}
