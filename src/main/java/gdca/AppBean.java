/*
 * Wraps a PSIApp handle to offer certificate chain checks, PKCS#7 signing and verification,
 * envelope encryption and decryption, random generation and SHA-1 digests, with main as a sample
 * run. The handle lives in one static field shared by every instance: the constructor replaces it
 * and logs in, each instance method calls into it, and the static EndRel releases it. Construction
 * must therefore come first and EndRel last. Certificates, signatures and ciphertext cross this
 * class as Base64 strings, decoded to bytes before a library call and encoded after. Where a
 * method checks for failure, it prints the library's current status and returns "" or false
 * instead of throwing.
 */
package gdca;

import com.fenvora.PSIApp;

import java.security.MessageDigest;

public class AppBean {
/**
 * Static, so every AppBean shares one handle; constructing a second instance overwrites it, and
 * calls made through the first instance then use the new handle.
 */
private static PSIApp psij;
private String passwd = "123456";
private int signalgo = 32771;
private int encalgo = 26115;


  /**
   * The status is checked before login, and login gets KeyType unchanged. On a non-zero status or
   * a failed login the constructor only prints and returns, so the object still exists and later
   * calls run against a handle that did not log in; callers can tell only from stdout.
   */
  public AppBean(int KeyType) {
    System.out.println("Start");
    psij = new PSIApp();
    int CurStatus = psij.GetCurStatus();
    if (CurStatus != 0) {
       System.out.println("系统异常");
       System.out.println("CurStatus ="+CurStatus);

       return ;
    }

    int flag = psij.AdvGDCA_Login(KeyType);
    if ( flag!= 0) {
      System.out.println("AdvGDCA_Login error"+flag);
      return ;
    }
   
  }

/**
 * 证书验证函数
 * @param CertType String 证书类型，"gdca" 时用 GDCA 根证书验证
 * @param userCert Base64编码证书
 * @return boolean 验证证书是否成功
 */ 
    public boolean CheckCert(String CertType,String userCert) {
      // A null userCert throws NullPointerException here, before any decoding.
      System.out.println("input certlneg="+userCert.length() );
      byte[] deusercert = psij.AdvBase64Decode(userCert); 
      // The match is case-sensitive and CertType must be non-null; any other value, including
      // "GDCA", is verified against the second root below.
      if (CertType.equals("gdca")){
         // Base64 root certificate that serves as the trust anchor for the "gdca" branch; it is
         // decoded again on every call, not cached.
         String gdcaCert = "MIIDmjCCAwOgAwIBAgIIQAICsgAAAgwwDQYJKoZIhvcNAQEFBQAwgcQxDTALBgNVBAYeBABDAE4xGzAZBgNVBAgeEgBHAHUAYQBuAGcAZABvAG4AZzEbMBkGA1UEBx4SAEcAdQBhAG4AZwB6AGgAbwB1MT0wOwYDVQQKHjQARwBEAEMAQQAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5MRcwFQYDVQQLHg4AUgBvAG8AdAAgAEMAQTEhMB8GA1UEAx4YAEcARABDAEEAIABSAG8AbwB0ACAAQwBBMB4XDTA0MDExMjAyMTMwN1oXDTI0MDExMjAyMTMwN1owggEkMQ0wCwYDVQQGHgQAQwBOMRswGQYDVQQIHhIARwB1AGEAbgBnAGQAbwBuAGcxGzAZBgNVBAceEgBHAHUAYQBuAGcAegBoAG8AdTE9MDsGA1UECh40AEcARABDAEEAIABDAGUAcgB0AGkAZgBpAGMAYQB0AGUAIABBAHUAdABoAG8AcgBpAHQAeTFHMEUGA1UECx4+AEcAdQBhAG4AZwBkAG8AbgBnACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkxUTBPBgNVBAMeSABHAEQAQwBBACAARwB1AGEAbgBnAGQAbwBuAGcAIABDAGUAcgB0AGkAZgBpAGMAYQB0AGUAIABBAHUAdABoAG8AcgBpAHQAeTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAnfzMl8GKKViy+TVev6z0KxfX1gh7RcXBgLnI1A6/90jmXCYvmWK7j4mybuZ9WAJha7zkvTI44WXZW4tR+XIrO8IGFteBvX6BL/Y7jm0yfB/sEPlzWSEljBbyrKKBvfmrwz/Nd1EC+ia5GdHGEiAzIniGRIpaZvqEXWg4kiJ40hsCAwEAAaMyMDAwHQYDVR0OBBYEFHdDCRD3FYs6sBHSTHsHlATwFFRGMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQEFBQADgYEAyDnx7hWGMiHeHNUBWeE9MTwX+BSg2fLbwGVXrO1GGE0tS5dimJszYTRNtVmwPDbwe2sXQxT8dtqjcUGjL8V/WUvN8Qj69WMiKeMMnD6wZ3ZR3A78QtYpUckgMuTqHT+AjtFqMBtsaP9X1JxmWcJkCcncyBZoFzvlKRkHEJHU8RA=";
         byte[] gdcaroot = psij.AdvBase64Decode(gdcaCert);
         boolean flag = psij.AdvCheckCert(deusercert, gdcaroot);
         if (!flag) {
               // The status code is only printed; the false flag is still what the caller gets.
               System.out.println("AdvCheckCert Error:" +
                               psij.GetCurStatus());
         }
       return  flag;
     }
       System.out.println("other cert");
       // Trust anchor for every CertType other than "gdca", also decoded on each call.
       String szrootcert = "MIICrjCCAhegAwIBAgIDAQABMA0GCSqGSIb3DQEBBQUAMIGKMQ0wCwYDVQQGHgQAQwBOMQ0wCwYDVQQIHgRef4l/MQ8wDQYDVQQHHgZziWeXXgIxFzAVBgNVBAoeDnOJZ5deAk66bBFlP16cMR8wHQYDVQQLHhZziWeXXgJelHUoW4lRaHuhdAZOLV/DMR8wHQYDVQQDHhZziWeXXgJ1NVtQZT9SoVuJUWh8+37fMB4XDTA1MTIxMjAwMDAwMFoXDTE5MDgyMTAwMDAwMFowgYoxDTALBgNVBAYeBABDAE4xDTALBgNVBAgeBF5/iX8xDzANBgNVBAceBnOJZ5deAjEXMBUGA1UECh4Oc4lnl14CTrpsEWU/XpwxHzAdBgNVBAseFnOJZ5deAl6UdShbiVFoe6F0Bk4tX8MxHzAdBgNVBAMeFnOJZ5deAnU1W1BlP1KhW4lRaHz7ft8wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMkjKTN1xd+1DrgUsvEaQ6REJNTn0WFLU1QdkscoCH7BQWINnJpF6PDcgovSbTtMwPqaz+EQDG/Nc00S491F8IT6ENMVDTx935SnMoZW2SHKl59AzkPqnq5/Y3TW7foaQHqn1Lgyflm8B2hRs27XperVNcuY57/hVVvXOO+ILJgVAgMBAAGjIDAeMAwGA1UdEwQFMAMBAQEwDgYDVR0PAQH/BAQDAgEGMA0GCSqGSIb3DQEBBQUAA4GBAA2uRI/4ra/vHfDbg5GQjzeNfQlwSQ1ITVCTaYvSCGsnMs77LGOTIGBFVMO3cDyIY/y7hh/bDbJChlEwi7ABU199xGdP4NXcKoYXE8lYTEVvx/UIrD2WcSe8OEtxmYaM61tiwjGUOVU71bU0R8W/c7BmnWdiEbZwub+P7b9jtj7G";
       byte[] rootcert = psij.AdvBase64Decode(szrootcert);
       System.out.println("rootcertlength="+rootcert.length);
       //其他证书用上述根证书验证
       boolean flag = psij.AdvCheckCert(deusercert, rootcert);
       if (!flag) {
             System.out.println("AdvCheckCert Error:" +
                             psij.GetCurStatus());
       }
       return  flag;

  }

/**
 * 证书获取函数
 * @param CertType int CertType:1表示加密证书，2表示签名证书
 * @return String 为Base64编码证书
 */
   public String GetCert(int CertType) {

         // CertType goes to the library unchanged; per the doc comment, 1 selects the encryption
         // certificate and 2 the signature certificate of the logged-in key.
         String outCert =psij.AdvGetCert(CertType);
          // An empty result counts as failure and becomes "" after logging, so callers only need
          // to test for an empty string.
          if (outCert.length() <= 0) {
               System.out.println("AdvGetCert Error:" +
                               psij.GetCurStatus());
               return "";
          }
         return  outCert;

    }

/**
 * 数据签名函数
 * @param sourceData String 原数据
 * @return  String 签名值
 */
  public String SignData( String sourceData) {

       // Always takes certificate 2, the signature certificate of the logged-in key, so signing
       // depends on the constructor's login having succeeded. The fetched certificate is not
       // checked for emptiness before decoding.
       String sigCert = psij.AdvGetCert(2);
       byte[] desigCert = psij.AdvBase64Decode(sigCert);
       // The PKCS#7 signature comes back as raw bytes. A null or zero-length array means the
       // library failed, and the method returns "" instead of encoding it.
       byte[] outData = psij.AdvGDCA_Pkcs7Sign(desigCert, sourceData);
       if (outData == null || outData.length <= 0) {
         System.out.println("Pure AdvGDCA_Pkcs7Sign Error:" +
                                  psij.GetCurStatus());

         return "";
       }
       System.out.println("Pure AdvGDCA_Pkcs7Sign OK");
       return psij.AdvBase64Encode(outData);


  }

/**
 * 数据校验函数
 * @param userSignCert String 用户签名证书
 * @param SignData String  签名数据
 * @return String 显示真实数据
 */
  public String VerifyData(String userSignCert, String  SignData) {
    // Both arguments must be Base64; the signer certificate is supplied by the caller rather than
    // read out of the signature.
    byte[] sigCert = psij.AdvBase64Decode(userSignCert);
    byte[] sigData = psij.AdvBase64Decode(SignData);
    // Per the doc comment the result is the original signed text; an empty string is treated as a
    // failed verification.
    String result = psij.AdvGDCA_Pkcs7Verify(sigCert, sigData);
    if (result.length() <= 0) {
             System.out.println("Pure AdvGDCA_Pkcs7Verify Error:" +psij.GetCurStatus()); 
            return "";
    }
    System.out.println("sign source data=" + result);
    System.out.println("Pure AdvGDCA_Pkcs7Verify OK");
 
    return result;

  }

/**
 * 数据加密函数
 * @param sourceData String 原数据
 * @param EncCert String 加密证书
 * @return String 加密后数据
 */
  public String EncData(String sourceData, String EncCert) {
    // A null EncCert throws NullPointerException here; an empty one returns "" before any library
    // call is made.
    if (EncCert.length() <= 0) {
      System.out.println("get EncCert Error");
      return "";
    }

    byte[] deCert = psij.AdvBase64Decode(EncCert);
    // The plaintext is trimmed before sealing, so "  abc " is encrypted as "abc" and DecData
    // returns "abc", not the original spacing.
    byte[] byoutData = psij.AdvGDCA_SealPkcs7Envelope(deCert,101,sourceData.trim());
    if (byoutData == null || byoutData.length <= 0) {
      System.out.println("AdvGDCA_SealPkcs7Envelope Error:" +
                                 psij.GetCurStatus());
      return "";
    }
    System.out.println("AdvGDCA_SealPkcs7Envelope OK");
    return psij.AdvBase64Encode(byoutData);

  }

/**
 * 数据解密函数
 * @param EncData String 密文数据
 * @return String 解密后真实数据
 */
   public String DecData(String EncData) {
    // The input is decoded without a length check; failure is only detected from the empty result
    // of the open call.
    byte[] deData = psij.AdvBase64Decode(EncData);
    String openData = psij.AdvGDCA_OpenPkcs7Envelope(deData);
    // Only the length of the decrypted text is printed, never the text itself.
    System.out.println("open data length="+openData.length());
    if (openData.length()<=0) {
      System.out.println("AdvGDCA_OpenPkcs7Envelope Error:"
                       + psij.GetCurStatus());
     return "";
     }
    System.out.println("AdvGDCA_OpenPkcs7Envelope OK");
    return openData ;
   }

 /**
 * 可信证书序列号获取函数
 * @param CertType String 证书类型，"gdca" 时取扩展项，其他取证书信息
 * @param userCert String  用户Base64编码证书 
 * @return String 可信证书序列号
 */
   public String GetTrustID(String CertType, String userCert) {
    String TrustID = "";
    if (CertType.equals("gdca")) {
       // Two extension identifiers read from the same certificate in the "gdca" branch.
       String str1 = "1.2.86.21.1.1";
       String str3 = "1.2.86.21.1.3";
       // userCert is passed as Base64 text directly, unlike CheckCert which decodes it first;
       // neither extension result is checked for emptiness.
       String Tmp1 = psij.AdvGetExtensionValue(userCert, str1);
       String Tmp2 = psij.AdvGetExtensionValue(userCert, str3);
       // The value for the ...1.3 extension comes first: if it yields "A" and ...1.1 yields "B",
       // the id is "AB".
       TrustID = Tmp2 + Tmp1;
       return TrustID;
    }
   else {
       // Any other CertType takes a field of the certificate info instead, again with no failure
       // check.
       TrustID  =  psij.AdvGetCertInfo(userCert,3); 
       return  TrustID;
    }

  }

//获取随机数
  public String GetRandom(int random) {
      // The int is handed to the library unchanged.
      String orignalText = psij.AdvGenRandom(random);
     // Both branches return the same value, so an empty string is logged and then returned as is.
     if (orignalText.length() <= 0) {
       System.out.println("GetRandom Error:" +
                                  psij.GetCurStatus());
      return orignalText; 
    }
    
    return orignalText;
  }
  /**
 * 数据摘要函数
 * @param sourceData 待摘要数据
 * @return String返回摘要值
 */
 public String HashDate(String sourceData) {
     String Hashvalue = "";
    // getBytes runs inside the try, so a null sourceData throws NullPointerException that the
    // catch turns into "". getInstance throws if no provider supports the name, which also ends in
    // "".
    try {
        //创建提取摘要的对象
        MessageDigest m
              = MessageDigest.getInstance("SHA1");
        //输入需要提取摘要的信息
        m.update(sourceData.getBytes());
        //提取摘要，摘要是作为一个字节数组返回的
        byte s[] = m.digest();
        // The 20-byte SHA-1 digest is Base64-encoded by the library rather than by the JDK.
        Hashvalue = psij.AdvBase64Encode(s);
	        } catch (Exception ex) {
	          System.out.println("error"+ex.toString());
   		  return "";
   }
   // The else branch is reached only when the library encoder returns an empty string.
   if(Hashvalue.length()>0){
     System.out.println("HASH OK ! value:"+Hashvalue);
     return Hashvalue;
   }
   else
   {
     System.out.println("Hash error:"+psij.GetCurStatus());
     return "";
   }

  }

  //证书认证序列号
   public String getCertNum(String base64Cert){
   String CertNum = "";
     // Decoding happens before the try, so anything it throws is not caught here and reaches the
     // caller.
     byte[] decCert = psij.AdvBase64Decode(base64Cert);
      try {
        //创建提取摘要的对象
        MessageDigest m
              = MessageDigest.getInstance("SHA1");
        //输入需要提取摘要的信息
        m.update(decCert);
        //提取摘要，摘要是作为一个字节数组返回的
        byte s[] = m.digest();
        // Each byte is masked to 0..255 and OR-ed with 0xFFFFFF00 so toHexString always returns
        // eight digits, and substring(6) keeps the last two; byte 0x0A gives "ffffff0a" and then
        // "0a", keeping the leading zero. The 20-byte SHA-1 digest thus becomes 40 lowercase hex
        // characters.
        for (int i = 0; i < s.length; i++)
                CertNum = CertNum + Integer.toHexString(0xFF & s[i] | 0xFFFFFF00).substring(6);//转化成16进制的串保存
      
      } catch (Exception ex) {
              System.out.println("error"+ex.toString());
              return "";
     }
      if(CertNum.length()>0){
              System.out.println("CertNum value:"+CertNum);
             return CertNum;
      }  
      else {
          System.out.println("CertNum value:"+psij.GetCurStatus());
          return ""; 
          }
    }

    //释放
      public static void EndRel(){
	     // Releases whichever handle the static field holds at the moment of the call, which
	     // affects every AppBean instance, so it belongs after all other calls.
	     boolean result= psij.release();
	     if (result != true) {
	                  System.out.println("release Error:" +
	                                          psij.GetCurStatus());
	                  return;
	     }
	     System.out.println("release Ok");
      }

      public static void main(String []arg) throws Exception{
      // Sample run that logs in with KeyType 2 and then exercises the instance methods against
      // that shared handle.
      AppBean app= new AppBean(2);
      String ucert="MIIDrTCCAxagAwIBAgIPBwACIAkIEREAAAAAUniYMA0GCSqGSIb3DQEBBQUAMIIBJDENMAsGA1UEBh4EAEMATjEbMBkGA1UECB4SAEcAdQBhAG4AZwBkAG8AbgBnMRswGQYDVQQHHhIARwB1AGEAbgBnAHoAaABvAHUxPTA7BgNVBAoeNABHAEQAQwBBACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkxRzBFBgNVBAsePgBHAHUAYQBuAGcAZABvAG4AZwAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5MVEwTwYDVQQDHkgARwBEAEMAQQAgAEcAdQBhAG4AZwBkAG8AbgBnACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkwHhcNMDkwODEwMTYwMDAwWhcNMTEwODEwMTYwMDAwWjBhMQ0wCwYDVQQGHgQAQwBOMQ8wDQYDVQQIHgZef04cdwExDzANBgNVBAceBl5/Xd5eAjERMA8GA1UECh4IAGcAZABjAGExGzAZBgNVBAMeEgBvAGMAcwBwAF8AdABlAHMAdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAvWEbZsMLnD1fS3XmWt8yr1xVTRdQACjyF186RcUJxipjxhAgoA7a3dlHIdGu6AGMIhoCEy+la+ug8idUdxqdzPifRCpdYXEtBTN7KsiEECT1ioT308RrOba/2DxkT42673W28EiJ5dJiLSqm1StU/vWXAuoMVYmHl0/YvHoUuzcCAwEAAaOBoTCBnjAfBgNVHSMEGDAWgBR3QwkQ9xWLOrAR0kx7B5QE8BRURjAdBgNVHQ4EFgQU6SHraARBsTIppd5rd/XWC0pMZOMwCwYDVR0PBAQDAgbAMBsGBSpWCwcBBBIxEIAOMzY1Njc1NjM0NjQzNjUwFQYFKlYVAQIEDGdkc2F0LmNvbS5jbjAbBgUqVhUBAwQSMDA3MTEyMDA5MDgxMTIxNzk5MA0GCSqGSIb3DQEBBQUAA4GBAHHFQxwHrlSbxwcpJ05n7E87/yLpr+TGOb3gnXWizivEmWv5gGT4RLe/8x20mEF2e37CJAzWjb5DqQo8Vn1rLzqop/YCTOiUAB7zrMkOE2g/2m6rl59RIUOPErR6i7fRVkIhWhUn1rv6cHgW/1YsVXIvvmfUTnu1+ytNRK0Massb";
      String usign="MIIF2gYJKoZIhvcNAQcCoIIFyzCCBccCAQExCzAJBgUrDgMCGgUAMBsGCSqGSIb3DQEHAaAOBAwxADIAMwA0ADUANgCgggOxMIIDrTCCAxagAwIBAgIPBwACIAkIEREAAAAAUniYMA0GCSqGSIb3DQEBBQUAMIIBJDENMAsGA1UEBh4EAEMATjEbMBkGA1UECB4SAEcAdQBhAG4AZwBkAG8AbgBnMRswGQYDVQQHHhIARwB1AGEAbgBnAHoAaABvAHUxPTA7BgNVBAoeNABHAEQAQwBBACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkxRzBFBgNVBAsePgBHAHUAYQBuAGcAZABvAG4AZwAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5MVEwTwYDVQQDHkgARwBEAEMAQQAgAEcAdQBhAG4AZwBkAG8AbgBnACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkwHhcNMDkwODEwMTYwMDAwWhcNMTEwODEwMTYwMDAwWjBhMQ0wCwYDVQQGHgQAQwBOMQ8wDQYDVQQIHgZef04cdwExDzANBgNVBAceBl5/Xd5eAjERMA8GA1UECh4IAGcAZABjAGExGzAZBgNVBAMeEgBvAGMAcwBwAF8AdABlAHMAdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAvWEbZsMLnD1fS3XmWt8yr1xVTRdQACjyF186RcUJxipjxhAgoA7a3dlHIdGu6AGMIhoCEy+la+ug8idUdxqdzPifRCpdYXEtBTN7KsiEECT1ioT308RrOba/2DxkT42673W28EiJ5dJiLSqm1StU/vWXAuoMVYmHl0/YvHoUuzcCAwEAAaOBoTCBnjAfBgNVHSMEGDAWgBR3QwkQ9xWLOrAR0kx7B5QE8BRURjAdBgNVHQ4EFgQU6SHraARBsTIppd5rd/XWC0pMZOMwCwYDVR0PBAQDAgbAMBsGBSpWCwcBBBIxEIAOMzY1Njc1NjM0NjQzNjUwFQYFKlYVAQIEDGdkc2F0LmNvbS5jbjAbBgUqVhUBAwQSMDA3MTEyMDA5MDgxMTIxNzk5MA0GCSqGSIb3DQEBBQUAA4GBAHHFQxwHrlSbxwcpJ05n7E87/yLpr+TGOb3gnXWizivEmWv5gGT4RLe/8x20mEF2e37CJAzWjb5DqQo8Vn1rLzqop/YCTOiUAB7zrMkOE2g/2m6rl59RIUOPErR6i7fRVkIhWhUn1rv6cHgW/1YsVXIvvmfUTnu1+ytNRK0MassbMYIB4TCCAd0CAQEwggE5MIIBJDENMAsGA1UEBh4EAEMATjEbMBkGA1UECB4SAEcAdQBhAG4AZwBkAG8AbgBnMRswGQYDVQQHHhIARwB1AGEAbgBnAHoAaABvAHUxPTA7BgNVBAoeNABHAEQAQwBBACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkxRzBFBgNVBAsePgBHAHUAYQBuAGcAZABvAG4AZwAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5MVEwTwYDVQQDHkgARwBEAEMAQQAgAEcAdQBhAG4AZwBkAG8AbgBnACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkCDwcAAiAJCBERAAAAAFJ4mDAJBgUrDgMCGgUAMA0GCSqGSIb3DQEBAQUABIGAosrOcsl+SoBS/z6rAMrp/RMW7ARJTush4wHiUvHebdhawYk93pOihWfhhRKo6WRgpT2Gokah5mre0GZ7GTE5Yi8RK8azgtohylNmC7fwkpKOgmYWe0bCMifxdpQoU74I+uHVGZAjgcKe6Efe4JrZ3RAWjHuNlE7w/mua6QDy1KM=";
         // Verifies a sample signature together with its signer certificate and prints the
         // recovered text.
         System.out.println("dd"+app.VerifyData(ucert,usign));
         // Signs with the logged-in key's signature certificate; an empty ttt means signing
         // failed.
         String ttt = app.SignData("123456");
          
          System.out.println("ttt========"+ttt);
           
 
      String gdca1 ="MIIDkzCCAvygAwIBAgIPBwACIBIHAxEAAAAAKYAmMA0GCSqGSIb3DQEBBQUAMIIBJDENMAsGA1UEBh4EAEMATjEbMBkGA1UECB4SAEcAdQBhAG4AZwBkAG8AbgBnMRswGQYDVQQHHhIARwB1AGEAbgBnAHoAaABvAHUxPTA7BgNVBAoeNABHAEQAQwBBACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkxRzBFBgNVBAsePgBHAHUAYQBuAGcAZABvAG4AZwAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5MVEwTwYDVQQDHkgARwBEAEMAQQAgAEcAdQBhAG4AZwBkAG8AbgBnACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkwHhcNMTIwNzAyMTYwMDAwWhcNMTMwNzAyMTYwMDAwWjBPMQ0wCwYDVQQGHgQAQwBOMQ8wDQYDVQQIHgZef04cdwExDzANBgNVBAceBl5/Xd5eAjENMAsGA1UECh4EbUuL1TENMAsGA1UEAx4EbUuL1TCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAzmDWLwLS5KeUhL0nZbJTrW0slBMON6S0Nin4s2JsUKix9EqwtrLhNlqxxK4A4ooHy6Kxa4T1xXccjoesbAwvExL0t1k0x7nO3Otu6ryI0A/hWEqVWC8HWa9mp//tNlnp/iiFSCKzt0/ZXu+YjLYT35TNkIiv7tNMO0zrPakB5YECAwEAAaOBmTCBljAfBgNVHSMEGDAWgBR3QwkQ9xWLOrAR0kx7B5QE8BRURjAdBgNVHQ4EFgQUnNihHz2N4ayh9eW+geou7FX2WdAwCwYDVR0PBAQDAgbAMBMGBSpWCwcDBAoTCDIzNDMyNDQ0MBUGBSpWFQECBAxnZHNhdC5jb20uY24wGwYFKlYVAQMEEjAwNzIwMjAxMjA3MDM4MTY0NzANBgkqhkiG9w0BAQUFAAOBgQBpWGrMVB75cvImDLZVc1/cKMNS5qwOo/pxg+vAmceBsjYL8fu88cxpX5C7GrxszlqtXFPccctGh+qUfvzcywFyj1RsiTdBud/4MvZZov3kcrgFpat85KBKyjR6rXk1ZkR8rMhei2NAa3iLexlhFlKaA9GV+Dtd90qbbZn1sVsjBQ==";
     
     // Checks a sample certificate against the embedded "gdca" root.
     boolean temp= app.CheckCert("gdca", gdca1);
     System.out.println("gdca check="+temp);
     System.out.println("test="+temp);
      
        // Replaces the shared handle with a fresh instance that never logs in; app now uses it as
        // well, which works for getCertNum because that only needs Base64 decoding.
        psij = new PSIApp();
        String x = "MIIDvDCCAyWgAwIBAgIPBwACIAgCAREAAAAAADMQMA0GCSqGSIb3DQEBBQUAMIIBJDENMAsGA1UEBh4EAEMATjEbMBkGA1UECB4SAEcAdQBhAG4AZwBkAG8AbgBnMRswGQYDVQQHHhIARwB1AGEAbgBnAHoAaABvAHUxPTA7BgNVBAoeNABHAEQAQwBBACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkxRzBFBgNVBAsePgBHAHUAYQBuAGcAZABvAG4AZwAgAEMAZQByAHQAaQBmAGkAYwBhAHQAZQAgAEEAdQB0AGgAbwByAGkAdAB5MVEwTwYDVQQDHkgARwBEAEMAQQAgAEcAdQBhAG4AZwBkAG8AbgBnACAAQwBlAHIAdABpAGYAaQBjAGEAdABlACAAQQB1AHQAaABvAHIAaQB0AHkwHhcNMDgwMTMxMTYwMDAwWhcNMTAwMTMxMTYwMDAwWjB4MQ0wCwYDVQQGHgQAQwBOMQ8wDQYDVQQIHgZef04cdwExDzANBgNVBAceBl5/Xd5eAjERMA8GA1UECh4IAGcAZABjAGExFzAVBgNVBAseDgBOAGEAdAB1AHIAZQAsMRkwFwYDVQQDHhAAdABlAHMAdAAxADEAMQAxMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDb+lFQVoEgmZ89guZ4Bf+bPXDWH7mDOczNPyxplY2WBqq9cezkteHaIuLOXqM/f4AO0qjgBwrRr+ZPEEAlN82Xy7aoTlD0Kw+Zu8mWkpcWVmHuJ3t8VjL/XtpHlZbXOWRYiMtvzVUf6xyBZkmGp9Q3MjvVHjy8g2LKjIkZ7r09nwIDAQABo4GZMIGWMB8GA1UdIwQYMBaAFHdDCRD3FYs6sBHSTHsHlATwFFRGMB0GA1UdDgQWBBTTDIkyivpp65hSvAZBmpjAoKbVlDALBgNVHQ8EBAMCBsAwEwYFKlYLBwEECjEIgAY0NDAyMTgwFQYFKlYVAQIEDGdkc2F0LmNvbS5jbjAbBgUqVhUBAwQSMDA3MTAyMDA4MDIwMTAxNDc3MA0GCSqGSIb3DQEBBQUAA4GBAE9iAQNsf0ySv/ghptx40wMrHUwofuHTrChWk0341qixyoxbcxLuq+0N09eHbmyiNR4tXTpbictf3zqA4Vwv6w2YR6f2PmACFUDiKwq0D7eZ84lVYGbrDkfrl29v5gRL7xWUJUCRJmRd2VU/xTYYrwLJbeIgu4AzAyihwS9SRZ7Y";
        String certnum = app.getCertNum(x);
        System.out.println("certnum="+certnum);
        String usercert = "MIIEFDCCAvygAwIBAgIQFju3sXXA5FaZMjjmIjFnUjANBgkqhkiG9w0BAQUFADB7MQswCQYDVQQGEwJDTjEkMCIGA1UEChMbTkVUQ0EgQ2VydGlmaWNhdGUgQXV0aG9yaXR5MR8wHQYDVQQLExZPcmdhbml6YXRpb24gQ2xhc3NBIENBMSUwIwYDVQQDExxORVRDQSBPcmdhbml6YXRpb24gQ2xhc3NBIENBMB4XDTA5MDUxNDE2MDAwMFoXDTA5MTExNTE1NTk1OVowgZQxCzAJBgNVBAYTAkNOMRIwEAYDVQQIEwlHdWFuZ2RvbmcxKTAnBgNVBAceIF5/bFVRbI3va2aLZlM7lmJ+/FQIWSdpfP8IbUuL1f8JMScwJQYDVQQKHh5ef13eXgJW3l9SkVJel2cJllBRbFP4/whtS4vV/wkxHTAbBgkqhkiG9w0BCQEWDmd6aXNAbmV0Y2EubmV0MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCif++CxpmvZFDSJ7vMarWZjMb+rxDQ3+q+gEnqNtfeenH+V1ZLD2X9YW0Kccrl5uIrg2SjuqGv40uYxqKr0KmsYbE6k4cfQNokZyg2PSHkRYjyHeiBk3SRiEsa+5UeQsPLPFNU4w4RfEGilFikaJSx5YUTjr8O+nfx4bPpuX3I4wIDAQABo4H9MIH6MB8GA1UdIwQYMBaAFC0JQ4L5SldqhCawdfezq9T53MFvMB0GA1UdDgQWBBSh1MCGuYABJxYb63u/gaSDXqtXSzBXBgNVHSAEUDBOMEwGCisGAQQBgZJIAQowPjA8BggrBgEFBQcCARYwaHR0cDovL3d3dy5jbmNhLm5ldC9jcy9rbm93bGVkZ2Uvd2hpdGVwYXBlci9jcHMvMAwGA1UdEwEB/wQCMAAwDgYDVR0PAQH/BAQDAgbAMEEGA1UdHwQ6MDgwNqA0oDKGMGh0dHA6Ly9jbGFzc2FjYTEuY25jYS5uZXQvY3JsL09yZ2FuaXphdGlvbkNBLmNybDANBgkqhkiG9w0BAQUFAAOCAQEAkXqkkMLQ8bKrL+mK3aOpCi1McAko6F5czteOSDQD78pzxmAm/hqK3j6n2TgQZo0CKYjvGnxp1YSc7CHM2UEN1r4hz2bfu1O5OHpmclZ9Xt+5KR1h/TXXWGQCBBFneQ9HHSNOr+TJfVp0S7JnKxZnL3+2046KNfeHkVRdMGZcrzpuXT1ftXAbVvYtcqnQjLhOKNkg1/A/SBi7L5iRjZgYIU7Uj8+jIOb/MK4DfGmEeweymFSQFnfxxvHN781ufgE9iasvhxzFv504WCVeY1LL+7x9QTohB6hcqfy9nGUI9J8Fk4XxJXh11R0Ap5TU36P5IIDuOJ2PB6PQKHlQ7MQZzA==";
        byte[] temp1 = psij.AdvBase64Decode(usercert);
        String netCA = "MIIEAzCCAuugAwIBAgIBAzANBgkqhkiG9w0BAQUFADBPMQswCQYDVQQGEwJDTjEkMCIGA1UEChMbTkVUQ0EgQ2VydGlmaWNhdGUgQXV0aG9yaXR5MRowGAYDVQQDExFORVRDQSBSb290IENsYXNzQTAeFw0wMzA1MTgwMDAwMDBaFw0yMzA1MTgwMDAwMDBaMHsxCzAJBgNVBAYTAkNOMSQwIgYDVQQKExtORVRDQSBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkxHzAdBgNVBAsTFk9yZ2FuaXphdGlvbiBDbGFzc0EgQ0ExJTAjBgNVBAMTHE5FVENBIE9yZ2FuaXphdGlvbiBDbGFzc0EgQ0EwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCyLp882gI8YyLjZMXhmB28RiPO/8sAbm21c4FR/rz+Dn9dl6HOH4o3fgWfmevUx4dgX3cKZNzKgYNiyPpkoBc+wfmsRV66dzA8Hi0+S2596G9gossr6Y+F5xYlVhiglZThU1agRLwjtKkgI+RislkJ0wML4g2aiCO0cg/md9ihHdZ+45vAQ/vzQe1oGSeao0zHZhc4NkRFAjGp8fGRySsGmTNBK0xWtwpVAYonjFsQSkFVO5paS9GbI72sYjiWEB6OQkYxoM43YgzcMAnZl8jlkf3NyonxYZ6ehUppvcSHMVWOOzP1nX9m28LgPron7zfL1Ct/CZPsqTC06Enk9MXvAgMBAAGjgb0wgbowHwYDVR0jBBgwFoAUC0rcOD++0NYFDnvlh21Cfn+OnyswHQYDVR0OBBYEFC0JQ4L5SldqhCawdfezq9T53MFvMA4GA1UdDwEB/wQEAwIBBjBXBgNVHSAEUDBOMEwGCisGAQQBgZJIAQowPjA8BggrBgEFBQcCARYwaHR0cDovL3d3dy5jbmNhLm5ldC9jcy9rbm93bGVkZ2Uvd2hpdGVwYXBlci9jcHMvMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEBABwuUPRtNDpVJYmrNTc6RO1xUUx7vyOyM5OY3T7A9ZwrbjAwWTMosLMeROkoEdJEpXBbcn8DhnS04T/qNKfpia0ivrC562FOyOFSb+JklB1eNwrLHoDYd4IJD/o6N/Nw8QJjrD4iLb7OscuGl+03vtFBJ+fVXriSEw32iVSyHy7FIQtaL+bl/8JUTS80QhoWMjuIO/aV52VTLeIBoap8Y8fx5ioH4rvxTyzjF2nJxhhlgH/atlREesg9lJ036HVcER3gBZC7EqXd6B48aPOsNSacG1S5sVWp/qFGzBaDHzzcSxv3kjHLwIFatc+pEv+FGD6sGH0eXGvauD9BadBerrk=";
        byte[] temp3 = psij.AdvBase64Decode(netCA);
        // Calls the library directly with the certificate in netCA as the issuer, bypassing the
        // two roots built into CheckCert.
        boolean te = psij.AdvCheckCert(temp1, temp3);
        System.out.println("te==="+te);
        byte[] cert = psij.AdvBase64Decode(x);
        MessageDigest m = MessageDigest.getInstance("SHA1");
        m.update(cert);
        byte s[] = m.digest();
        String result="";
        // Repeats getCertNum's hex conversion on the same certificate, so the printed result
        // should equal certnum, with length 40.
        for (int i = 0; i < s.length; i++)
                result = result + Integer.toHexString(0xFF & s[i] | 0xFFFFFF00).substring(6);//转化成16进制的串保存
        System.out.println("cert info="+result+"=="+result.length());
        // Base64 form of the same digest, the encoding HashDate applies to its own digests.
        String temp2 = psij.AdvBase64Encode(s);
        System.out.println("sun="+temp2);
        // Releases the handle created above, not the one from the constructor.
        EndRel();
      
      }
    }
