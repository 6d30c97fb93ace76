/*
 * Wraps a PSIApp instance behind PKI operations that return an int status: login, Base64, reading
 * and checking certificates, signing and verifying, sealing and opening envelopes, random
 * generation, and splitting and merging certificates. The PkiType given to the constructor decides
 * each switch: 0 picks the AdvGDCA_OOpki calls and any other value picks the generic Adv calls.
 * Results go back through PKI_DATA output arguments, and 0 is returned on success. On failure most
 * operations take psij.GetCurStatus() as the code, call psij.release(), log and return that code.
 */
package com.fenvora;

public class PSIJNI
{
	private int PkiType;
	private int Handle;
	/**
	 * Fixed hash-algorithm argument given to both AdvSignData and AdvVerifySign in the non-zero
	 * PkiType branches, so signing and verifying pass the same value.
	 */
	private int HashAlgo=32772;
	private PSIApp psij=null;
	/**
	 * Scratch status and boolean shared by every method and overwritten on each call, so callers
	 * must use the returned value rather than expect state to carry between calls.
	 */
	private int ret;
	private boolean flag;
	
	/**
	 * The PSIApp is created here, so pkiInit returns 0 whenever psij is still set.
	 */
	public PSIJNI(int Type)
	{
		this.PkiType = Type;
		this.psij = new PSIApp();
	}
	
	public int pkiInit()
	{
		ret = 0;
		if(psij == null)
		{
			System.out.println("System Error");
			ret = -1;
		}
		return ret;
	}

	/**
	 * pki结束
	 * @return
	 */
	public int pkiEnd()
	{
		// A false release is turned into the PSIApp status code; a true release gives 0.
		flag = psij.release();
		if(!flag)
			{
			    ret = psij.GetCurStatus();
			    System.out.println("Release PSIApp ................ [FAIL]:"+ret);
			    return ret;
			}
		ret = 0;
		return ret;
	}
	
	/**
	 * 得到pkiHandle资源
	 * @return
	 */
	public int getHandle()
	{
		// Returns 0 after a successful AdvGDCA_Login with PkiType and -1 otherwise; the login's
		// own error code is only printed, not returned.
		Handle = 0;
		ret = psij.AdvGDCA_Login(PkiType);
		if(ret != 0)
		{
			System.out.println("AdvGDCA_Login error "+ret);
			Handle = -1;
		}
		
		return Handle;
	}
	
	public int destroyHandle(int handle)
	{
		// Releases the shared PSIApp and maps its boolean to 0 or -1, unlike pkiEnd, which returns
		// the GetCurStatus code on failure.
		flag = psij.release();
		if(!flag)
		{
			ret = -1;
		}
		else
		{
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * 
	 * @param handle 外部传入的会话句柄
	 * @param in_data  要编码的数据
	 * @param out_encode_data 编码后的数据
	 * @return
	 */
	public int pkiBase64Encode(int handle, PKI_DATA in_data, PKI_DATA out_encode_data)
	{
		ret = 0;
		in_data.getValue();
		String outData;
		switch(PkiType)
		{
		// Type 0 encodes through PSIApp; other types copy the input string unchanged into the
		// output.
		case 0: //fenvora
			outData = psij.AdvGDCA_OOpkiBase64Encode(in_data.getValueString()); 
			break;
		default:
			outData = in_data.getValueString(); 
			break;
		}
		
		// An empty result counts as failure, so under the default branch an empty input also
		// returns the GetCurStatus code and releases PSIApp.
		if(outData.length() <=0)
		{
			ret = psij.GetCurStatus();
			psij.release(); //如果出错则完成释放
			System.out.println("AdvBase64Encode Error:"+ret);
			return ret;
		}
		
		out_encode_data.setValueString(outData);
		
		return ret;
	}
	
	/**
	 * 
	 * @param handle 外部传入的会话句柄
	 * @param in_encode_data 要解码的数据
	 * @param out_decode_data 解码后的数据
	 * @return
	 */
	public int pkiBase64Decode(int handle, PKI_DATA in_encode_data, PKI_DATA out_decode_data)
	{
		ret = 0;
		byte[] outData;
		String inData = in_encode_data.getValueString();
		switch(PkiType)
		{
		// The decoded string from PSIApp is turned into bytes before being stored with
		// setByteValue.
		case 0:
			{
				String decodedString = psij.AdvGDCA_OOpkiBase64Decode(inData);
				outData = decodedString.getBytes();
			}
			break;
		default:
			outData = in_encode_data.getValue();
			break;
		}
		
		// A zero-length byte result is treated as a decode failure, like the empty-string check in
		// pkiBase64Encode.
		if(outData.length <=0)
		{
			ret = psij.GetCurStatus();
			System.out.println("AdvBase64Decode Error:"+ret);
			psij.release(); //如果出错则完成释放
			return ret;
		}
		
		out_decode_data.setByteValue(outData);

		return ret;		
	}
	
	public int pkiReadLabel(int handle, String LabelName, int index, PKI_DATA out_cert)
	{
		String outCert = "";
		ret = 0;
		// Label matching ignores case, so "SIGN_CERT" also selects certificate index 2.
		if(LabelName.equalsIgnoreCase("sign_cert"))
		{
			outCert = psij.AdvGetCert(2); //获取签名个人证书
		
			if(outCert.length() <=0)
			{
				ret = psij.GetCurStatus();
				psij.release(); //如果出错则完成释放
				System.out.println("psij.AdvGetCert(2) Error:"+ret);
			}
		}		
		else if(LabelName.equalsIgnoreCase("enc_cert"))
		{
			outCert = psij.AdvGetCert(1); //获取加密个人证书
		
			if(outCert.length() <=0)
			{
				ret = psij.GetCurStatus();
				psij.release(); //如果出错则完成释放
				System.out.println("psij.AdvGetCert(1) Error:"+ret);
			}
		}
		else if(LabelName.equalsIgnoreCase("ca_cert") || LabelName.equalsIgnoreCase("ca_root"))
		{
			outCert = psij.AdvGetCert(3); //获取颁发者公共证书
		
			if(outCert.length() <=0)
			{
				ret = psij.GetCurStatus();
				psij.release(); //如果出错则完成释放
				System.out.println("psij.AdvGetCert(3) Error:"+ret);
			}
		}
		else
		{
			System.out.println("pkiReadLabel LabelName error :"+LabelName);
		}
		
		// out_cert is written on every path, including the failure paths above.
		out_cert.setValueString(outCert);
		
		return ret;
	}
	
	public int pkiCheckCert(int handle, PKI_DATA user_cert, PKI_DATA ca_root, PKI_DATA ca_crl_path, PKI_DATA cert_name)
	{
		ret =0;
		String outCert = user_cert.getValueString();
		// Only type 0 installs ca_root as the root CA before the check; other types do not read
		// ca_root.
		if(PkiType == 0)
		{
			byte[] CarootCert = ca_root.getValue();
			psij.SetOldRootCA(CarootCert); //CA根证书
		}
		
		flag = psij.AdvCheckCert(outCert);
		if(!flag)
		{
			ret = psij.GetCurStatus();
		    System.out.println("check user cert .....................[FAIL]:"+ret);
		    psij.release(); //如果出错则完成释放
		    return ret;
		}
		return ret;		
	}
	
	
	/**
	 * 
	 * @param handle 外部传入的会话句柄
	 * @param pri_key_in_container 容器名称或数字证书sign_cert
	 * @param pri_key_name 私钥文件名
	 * @param in_sign_data 要签名的数据
	 * @param out_sign_data 签名后的数据
	 * @return
	 */
	public int pkiSignData(int handle, String pri_key_in_container, String pri_key_name, PKI_DATA in_sign_data, PKI_DATA out_sign_data)
	{
		String ServerSignCert = "";
		String passwd = "123456"; //默认密码值
		String outData;
		byte[] inData;
		// Starts at -1 so a type-0 call whose container is not sign_cert returns -1 without
		// calling PSIApp.
		ret = -1;
		
		switch(PkiType)
		{
		case 0:
			// Type 0 signs the input text with the signing certificate from AdvGetCert(2); the
			// default branch instead signs raw bytes with the fixed password and HashAlgo.
			if(pri_key_in_container.equalsIgnoreCase("sign_cert"))
			{
				ServerSignCert = psij.AdvGetCert(2); //获取个人证书public
				if(ServerSignCert.length() <=0)
				{
					ret = psij.GetCurStatus();
					psij.release(); //如果出错则完成释放
					System.out.println("psij.AdvGetCert(2) Error:"+ret);
					return ret;
				}
			}
			else
			{
				System.out.println("labelName Error:"+ret);
				return ret;
			}
			
			String orignalText = in_sign_data.getValueString();
			outData = psij.AdvGDCA_OOpkiSignData(ServerSignCert, orignalText);
			break;
		default:
				inData = in_sign_data.getValue();  //原文
				outData = psij.AdvSignData(passwd, inData, HashAlgo, 0); //签名
				break;
		}
		
	    // Both branches produce a string, so one empty-length check covers signing failure for
	    // either type.
	    if(outData.length() <=0)
        {
            ret = psij.GetCurStatus();
            psij.release(); //如果出错则完成释放
            System.out.println("Pure AdvSignData Error:"+ret);
    		return ret;
        }
		
	    ret = 0;
        out_sign_data.setValueString(outData);
		return ret;		
	}
	
	public int pkiVerifyData(int handle, PKI_DATA signer_cert, PKI_DATA in_data, PKI_DATA in_sign_data)
	{
		String signCert;
		String SignText;
		byte[] OriginalText;
		ret = 0;
		signCert = signer_cert.getValueString();//公钥
		SignText = in_sign_data.getValueString();//签名值
		
		switch(PkiType)
		{
		case 0: //fenvora
			// Type 0 first extracts from the signer certificate with flag 0, replacing the string
			// read above, and stops if the result is empty or the status is non-zero.
			signCert = psij.AdvGDCA_OOpkiAnalyzeCert(signer_cert.getValueString(), 0); //验签证书
			ret = psij.GetCurStatus();
			if (signCert.length() <= 0 || ret != 0)
			{
				System.out.println("分解签名证书失败："+handle);
				psij.release();
				return ret;
			}
			
			flag = psij.AdvGDCA_OOpkiVerifyData(signCert, in_data.getValueString(), SignText); 
			break;
		default:
			signCert = signer_cert.getValueString();
			OriginalText = in_data.getValue(); //原文
			// Verifies the raw bytes against the signature string with HashAlgo, mirroring the
			// default branch of pkiSignData.
			flag = psij.AdvVerifySign(signCert, OriginalText, SignText, HashAlgo, 0);//验签
			break;
		}

		if(!flag)
		{
		    ret = psij.GetCurStatus();
		    psij.release(); //如果出错则完成释放
		    System.out.println("Pure AdvVerifySign Error:"+ret);
		    return ret;
		}
		
		ret = 0;		
		return ret;				
	}
	
	/**
	 * 
	 * @param handle 外部传入的会话句柄
	 * @param recipient_cert 接收者加密证书
	 * @param symm_algo 对称加密算法
	 * @param in_data 要加密的数据
	 * @param out_encrypted_data 加密后的数据
	 * @return
	 */
	public int pkiSealEnvelope(int handle, PKI_DATA recipient_cert, int symm_algo, PKI_DATA in_data, PKI_DATA out_encrypted_data)
	{
		String outData;
		String encCert = recipient_cert.getValueString();
		byte[] inData = in_data.getValue();

		// Type 0 seals the input as a string; the default branch seals raw bytes, and only it uses
		// symm_algo.
		switch(PkiType)
		{
		case 0: //fenvora
			outData = psij.AdvGDCA_OOpkiSealEnvelope(encCert, in_data.getValueString());
			break;
		default:
			outData = psij.AdvSealEnvelope(encCert, symm_algo, inData);
			break;
		}
		
	    if(outData.length() <=0)
        {
            ret = psij.GetCurStatus();
            psij.release(); //如果出错则完成释放
            System.out.println("AdvSealEnvelope Error:"+ret);
    		return ret;
        }
		ret = 0;
		out_encrypted_data.setValueString(outData);
		return ret;	    	    	    

	}
	
	/**
	 * 
	 * @param handle 
	 * @param pri_key_in_container
	 * @param pri_key_name 外部传入的解密私钥文件名
	 * @param in_encrypted_data 要解密的数据
	 * @param out_decrypted_data 解密后的数据
	 * @return
	 */
	public int pkiOpenEnvelope(int handle, String pri_key_in_container, String pri_key_name, PKI_DATA in_encrypted_data, PKI_DATA out_decrypted_data)
	{
		byte[] outData;
		String inData = in_encrypted_data.getValueString();
		
		switch(PkiType)
		{
		case 0: //fenvora
			// Type 0 opens without a key name; the default branch opens with pri_key_name.
			outData = psij.AdvGDCA_OOpkiOpenEnvelope(inData);
			break;
		default:
			outData = psij.AdvOpenEnvelope(pri_key_name, inData);
			break;
		}
			
	    if(outData.length <=0)
        {
            ret = psij.GetCurStatus();
            psij.release(); //如果出错则完成释放
            System.out.println("AdvOpenEnvelope Error:"+ret);
    		return ret;
        }
	    
		ret = 0;
		out_decrypted_data.setByteValue(outData);
		return ret;		
	}
	
	/**
	 * 生成随机数
	 * @param handle
	 * @param rand_len 要获取长度
	 * @param out_rand 获取的随机数
	 * @return
	 */
	public int pkiGenerateRandom(int handle, int rand_len, PKI_DATA out_rand)
	{
		// rand_len is passed straight to AdvGenRandom; an empty string is treated as failure.
		String outData = psij.AdvGenRandom(rand_len);
		
	    if(outData.length() <=0)
        {
            ret = psij.GetCurStatus();
            psij.release(); //如果出错则完成释放
            System.out.println("pkiGenerateRandom Error:"+ret);
    		return ret;
        }
	    out_rand.setValueString(outData);
	    ret = 0;
		return ret;
	}
	
	/* 分解证书
	 * 
	 */
	public int pkiAnalyzeCert(int handle,int flag,PKI_DATA in_sign_cert,PKI_DATA out_cert)
	{
		ret = 0;
		// Only type 0 is supported; the flag argument is forwarded unchanged to
		// AdvGDCA_OOpkiAnalyzeCert.
		if(PkiType != 0)
		{
			System.out.println("PkiType Error:"+PkiType);
			return -1;
		}
		
		String UserCert = psij.AdvGDCA_OOpkiAnalyzeCert(in_sign_cert.getValueString(), flag); //获取用户公钥证书
		// Failure is judged by GetCurStatus alone, not by the length of the returned string as
		// most other methods do.
		ret = psij.GetCurStatus();
		if(ret !=0)
		{
			System.out.println("分解签名证书失败："+ret);
			psij.release();
			return ret;
		}
        out_cert.setValueString(UserCert);
		return ret;
	}

	//合并证书
	public int pkiGenCert(int handle,PKI_DATA user_cert,PKI_DATA ca_root,PKI_DATA out_cert)
	{
		ret = 0;
		if(PkiType != 0)
		{
			System.out.println("PkiType Error:"+PkiType);
			return -1;
		}
		
		// Merges the user certificate and CA root strings, with the same status-only failure check
		// as pkiAnalyzeCert.
		String UserCert = psij.AdvGDCA_OOpkiGenCert(user_cert.getValueString(), ca_root.getValueString()); //合并用户证书
		ret = psij.GetCurStatus();
		if(ret !=0){
			System.out.println("合并证书失败："+ret);
			psij.release();
			return ret;
		}
        out_cert.setValueString(UserCert);
		return ret;
	}
	
}
