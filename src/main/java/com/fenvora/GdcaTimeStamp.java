/*
 * Builds a DER-encoded time-stamp request for a 20-byte SHA-1 digest, sends it Base64-encoded
 * through Communicate, and checks the status in the reply. ParseTimeStamp then walks a full
 * response and copies the token's pieces into the public fields. Parsing is a chain of Parse calls
 * over one byte array that share the instance fields cursor and size. Each call first moves cursor
 * by a step computed from the previous element's sizes, then checks the tag there and has ParseLen
 * record that element's content and header lengths. Failures return -1 and leave a message in
 * failInfo, so one instance should not run two parses at once.
 */
package com.fenvora;

import java.util.Random;

/**
 * 时间戳
 * 时间戳的操作实现，其中要建立XML通讯方面的实现
 */
public class GdcaTimeStamp {

    /**
     * Read position into the response array. ParseDer and CheckTimeStampData reset it to 0, and
     * Parse only moves it by the step it is given, leaving it on the tag of the element just
     * matched.
     */
    private int cursor = 0;
    /**
     * Filled by ParseLen as it accepts each element. Callers step by size[1] to enter an element's
     * content, or by size[1] + size[0] to jump over the whole element to its next sibling.
     */
    private int[] size = new int[2];
    private String serialNum = new String();
    /**
     * Static, so every instance logs through whichever GdcaLog the most recent constructor passed
     * in.
     */
    private static GdcaLog log;

    public byte[] timeText = null; //返回时间戳的时间
    public byte[] hashedMessage = null; //返回时间戳的摘要
    /**
     * Copy of the whole EncapsulatedContentInfo element, its tag and length bytes included.
     */
    public byte[] eContentInfo = null; //时间戳的eContentInfo
    public byte[] SignerInfo = null; //signerInfors
    public byte[] TSACert = null; //时间戳CA证书
    /**
     * Overwritten on each failure path and never cleared on success, so it can still hold text
     * from an earlier call.
     */
    public String failInfo = new String(); //失败的错误信息

    /**
     * 初始化日志
     */
    public GdcaTimeStamp(GdcaLog log) {
        // Assigning the static field also switches the logger for every instance already created.
        GdcaTimeStamp.log = log;
    }

    /**
     * 建立TimeStampReq
     */
    private byte[] TimeStampReq(byte[] inHashValue, String SystemName) {
        // Assembles SEQUENCE { version INTEGER 1, MessageImprint, nonce INTEGER, Proposer }. Each
        // part is built as tag + EncodeLen(content length) + content, innermost first, because an
        // outer length is only known once its content bytes exist.
        PKI_DATA TSReq;
        PKI_DATA tmpPkiData = new PKI_DATA();
        byte[] versionByte = {0x02, 0x01, 0x01};   //version 长度为3
        byte[] MessageImprint;                   //MessageImprint byte数组

        // Only a 20-byte digest is accepted because MessageImprint hard-codes the SHA-1 identifier
        // and an OCTET STRING length of 0x14. Any other length returns the value of a fresh
        // PKI_DATA instead of a request; a null digest throws here.
        if (inHashValue.length != 20) {  //数据长度有错
            System.out.println("哈希数据长度有错");
            log.log("哈希数据长度有错");
            TSReq = tmpPkiData;
            return TSReq.getValue();
        }

        byte[] frontByte; //version和MessageImprint
        byte[] behindByte; //nonce和Proposer
        byte[] TimeStampReqContent; //TimeStampReq的内容，除去最外面的类型和长度
        byte[] TimeStampReqLen; //TimeStampReq的长度
        byte[] TimeStampReqTag = {0x30}; //TimeStampReq的类型
        byte[] TimeStampReqData; //TimeStampReq的byte数组  

        MessageImprint = MessageImprint(inHashValue); //获取MessageImprint编码
        frontByte = byteadd_two(versionByte, MessageImprint); //获取version+MessageImprint编码

        byte[] nonce, NonceContent, NonceLen, NonceTag = {0x02};
        // The 64-character string of decimal digits from ranmath is run through the Base64
        // decoder, and the decoded bytes become the nonce INTEGER content.
        NonceContent = xmlB64Decode(ranmath(64)); //随机串作为nonce
        NonceLen = EncodeLen(NonceContent.length);
        nonce = byteadd_three(NonceTag, NonceLen, NonceContent);

        byte[] Proposer, ProposerTag = {0x1e}, ProposerContent;
        byte[] ProposerLen;

        ProposerContent = null; //ProposerContent的内容
        // SystemName goes in as GBK bytes under tag 0x1e. A null name also throws inside this try,
        // so both cases print the error and return null.
        try {
        ProposerContent = SystemName.getBytes("GBK");
        } catch (Exception e) {
        System.out.println("TimeStampReq Error " + e.getMessage());
        return null;
        }

        ProposerLen = EncodeLen(ProposerContent.length);
        Proposer = byteadd_three(ProposerTag, ProposerLen, ProposerContent); //Proposer的编码
        behindByte = byteadd_two(nonce, Proposer);
        TimeStampReqContent = byteadd_two(frontByte, behindByte); //获得TimeStampReq最终的内容
        TimeStampReqLen = EncodeLen(TimeStampReqContent.length); //最终的TimeStampReq的长度
        // Wraps the joined parts in one outer 0x30 header; for example, 140 bytes of content get
        // the length bytes 0x81 0x8C.
        TimeStampReqData = byteadd_three(TimeStampReqTag, TimeStampReqLen, TimeStampReqContent); //获取最终的TimeStampReq数据
        return TimeStampReqData;
    }

    /**
     * 编码MessageImprint
     */
    private byte[] MessageImprint(byte[] inHashValue) {
        // Produces SEQUENCE { SEQUENCE { SHA-1 OID, NULL }, OCTET STRING digest }. With a 20-byte
        // digest, the algorithm content is 7 + 2 = 9 bytes, giving an 11-byte AlgorithmIdentifier.
        // The digest part is 2 + 20 = 22 bytes, and the 33-byte sum gets the header 0x30 0x21, for
        // 35 bytes in all.
        byte[] MessageImprintTag = {0x30}; //MessageImprint的类型
        byte[] NullContent = {0x05, 0};

        byte[] sha_1 = {0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a};   //算法标识，ASN编码的sha1

        byte[] AlgorithmIdentifierTag = {0x30}; //算法标识类型
        byte[] AlgorithmIdentifierContent; //算法标识内容
        byte[] AlgorithmIdentifierLen; //算法标识长度
        byte[] hashAlgorithm; //算法标识的byte码

        byte[] hashedMessageTag = {0x04, 0x14}; //哈希的摘要类型
        byte[] hashedMessage; //哈希的摘要
        byte[] MessageImprint; //算法标识加摘要的内容
        byte[] MessageImprintLenByte; //MessageImprint的长度byte数组

        AlgorithmIdentifierContent = byteadd_two(sha_1, NullContent);
        AlgorithmIdentifierLen = EncodeLen(AlgorithmIdentifierContent.length);
        hashAlgorithm = byteadd_three(AlgorithmIdentifierTag, AlgorithmIdentifierLen, AlgorithmIdentifierContent);
        hashedMessage = byteadd_two(hashedMessageTag, inHashValue);
        MessageImprint = byteadd_two(hashAlgorithm, hashedMessage);
        MessageImprintLenByte = EncodeLen(MessageImprint.length);
        MessageImprint = byteadd_three(MessageImprintTag, MessageImprintLenByte, MessageImprint);
        return MessageImprint;
    }

    /**
     * java synchronized
     * 连接两个byte数组
     */
    private static synchronized byte[] byteadd_two(byte[] a, byte[] b) {
        // Returns a new array holding a then b, and neither argument is changed; a zero-length
        // argument simply adds nothing. Because the method is static synchronized, it locks on the
        // class, so calls from all instances take turns.
        int alen = a.length;
        int blen = b.length;
        int c;
        byte[] s = new byte[alen + blen];
        for (c = 0; c < alen; c++) {
            s[c] = a[c];
        }
        for (c = alen; c < (alen + blen); c++) {
            s[c] = b[c - alen];
        }
        return s;
    }

    /**
     * java synchronized
     * 连接三个byte数组
     */
    private static synchronized byte[] byteadd_three(byte[] a, byte[] b, byte[] c) {
        // Works like byteadd_two with three parts, and is used to lay out tag, length bytes and
        // content in that order.
        int alen = a.length;
        int blen = b.length;
        int clen = c.length;
        int j;
        byte[] s = new byte[alen + blen + clen];
        for (j = 0; j < alen; j++) {
            s[j] = a[j];
        }
        for (j = alen; j < (alen + blen); j++) {
            s[j] = b[j - alen];
        }
        for (j = (alen + blen); j < (alen + blen + clen); j++) {
            s[j] = c[j - alen - blen];
        }
        return s;
    }

    /**
     * 按DER规则编码长度字节
     */
    private byte[] EncodeLen(int length) {
        // Lengths below 128 use a single byte. Longer ones get a lead byte from 0x81 to 0x84 that
        // gives the count of big-endian length bytes that follow; for example, 300 becomes 0x82
        // 0x01 0x2C and 70000 becomes 0x83 0x01 0x11 0x70.
        byte[] Blen;

        if (length < 128) {
            Blen = new byte[1];
            Blen[0] = (byte) (length & (0xFF));
        } else if (length < 256) {
            Blen = new byte[2];
            Blen[0] = (byte) (0x81);
            Blen[1] = (byte) (length & (0xFF));
        } else if (length < 65536) {
            Blen = new byte[3];
            Blen[0] = (byte) (0x82);
            Blen[1] = (byte) ((length >> 8) & (0xFF));
            Blen[2] = (byte) (length & (0xFF));
        } else if (length < 16777216) {
            Blen = new byte[4];
            Blen[0] = (byte) (0x83);
            Blen[1] = (byte) ((length >> 16) & (0xFF));
            Blen[2] = (byte) ((length >> 8) & (0xFF));
            Blen[3] = (byte) (length & (0xFF));
        } else {
            Blen = new byte[5];
            Blen[0] = (byte) (0x84);
            Blen[1] = (byte) ((length >> 24) & (0xFF));
            Blen[2] = (byte) ((length >> 16) & (0xFF));
            Blen[3] = (byte) ((length >> 8) & (0xFF));
            Blen[4] = (byte) (length & (0xFF));
        }
        return Blen;
    }

    /**
     * 解析TimeStampResp
     */
    private int ParseDer(byte[] StampDataByte) {
        // Walks one TimeStampResp in a fixed order: status, then the token's ContentInfo,
        // SignedData and encapsulated TSTInfo, and finally the SignerInfos set. Returns -1 at the
        // first tag or length mismatch or on a rejected status, with failInfo set. Fields copied
        // before a failure keep their new values.
        int ret = 0;
        int bak_size = 0;
        byte bak_lab = 0x30;
        String varName = "TimeStampResp";

        StringBuffer msg = new StringBuffer();

        // Parse adds bak_size before checking, so a step of 0 checks the outer SEQUENCE tag at
        // offset 0.
        cursor = 0; //从头解析
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }

        // Stepping by the header size alone lands on the first child, here PKIStatusInfo inside
        // TimeStampResp.
        bak_size = size[1]; bak_lab = 0x30; varName = "PKIStatusInfo";
        ret = Parse(bak_size, bak_lab, varName, StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1]; bak_lab = 0x02; varName = "Status";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        // Moves from the INTEGER tag over a one-byte length to the status value itself, so the
        // status must use the short length form.
        cursor += 2;
        if (cursor >= StampDataByte.length) {
            this.failInfo = "读取时间戳数据中 Status 的长度失败!";
            return -1;
        }

        log.log(" status = " + StampDataByte[cursor]);
        // The values 0 and 1 pass. The byte is compared as signed, so only values 2 to 127 take
        // the failure path.
        if (StampDataByte[cursor] > 1) { //请求失败
            // Takes the byte three past the status value as the failure code, or -1 if that byte
            // lies beyond the array. The switch turns the code into a name stored in failInfo, and
            // the walk stops with -1.
            int WrongCode = cursor + 3 < StampDataByte.length ? (int) StampDataByte[cursor + 3] : -1;
            System.out.println(" PKIFailureInfo = " + WrongCode);
            log.log(" PKIFailureInfo = " + WrongCode);
            switch (WrongCode) {
                case 0x0: {
                    System.out.println("the data submitted has the badAlg");
                    log.log("不支持的哈希");
                    msg.append("badAlg");
                    failInfo = msg.toString();
                    break;
                }
                case 0x02: {
                    System.out.println("非法的时间戳请求");
                    log.log("非法的时间戳请求");
                    msg.append("badRequest");
                    failInfo = msg.toString();
                    break;
                }
                case 0x05: {
                    System.out.println("请求格式不正确（数据格式错误）");
                    log.log("请求格式不正确（数据格式错误）");
                    msg.append("badDataFormat");
                    failInfo = msg.toString();
                    break;
                }
                case 0x14: {
                    System.out.println("TSA可信时间源出现问题");
                    msg.append("timeNotAvailable");
                    failInfo = msg.toString();
                    break;
                }
                case 0x15: {
                    System.out.println("不支持申请消息中声明的策略");
                    log.log("不支持申请消息中声明的策略");
                    msg.append("unacceptedPolicy");
                    failInfo = msg.toString();
                    break;
                }
                case 0x16: {
                    System.out.println("申请消息中包括了不支持的扩展");
                    log.log("申请消息中包括了不支持的扩展");
                    msg.append("unacceptedExtension");
                    failInfo = msg.toString();
                    break;
                }
                case 0x17: {
                    System.out.println("申请消息中有不理解和不可用的附加信息");
                    log.log("申请消息中有不理解和不可用的附加信息");
                    msg.append("addInfoNotAvailable");
                    failInfo = msg.toString();
                    break;
                }
                case 0x25: {
                    System.out.println("TSA系统内部错误");
                    log.log("TSA系统内部错误");
                    msg.append("systemFailure");
                    failInfo = msg.toString();
                    break;
                }
                default: {
                    System.out.println("unknow Wrong Cord");
                    log.log("系统错误,不可识别的错误号");
                    msg.append("systemFailure");
                    failInfo = msg.toString();
                    break;
                }
            }
            return -1;
        }

        // A step of 1 moves just past the single status byte, so the token's ContentInfo must
        // start right there. A PKIStatusInfo carrying any further field fails this tag check.
        bak_size = 1;
        bak_lab = 0x30;
        varName = "ContentInf";
        ret = Parse(bak_size, bak_lab, varName, StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1];  bak_lab = 0x06; varName = "id_signedData";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        // Adding size[0] as well jumps over the whole OID to its sibling, the [0] content wrapper.
        bak_size = size[1] + size[0]; bak_lab = (byte) 0xa0; varName = "content";
        ret = Parse(bak_size, bak_lab, varName, StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1];  bak_lab = 0x30; varName = "SignedData";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1]; bak_lab = 0x02; varName = "CMSVersion";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1] + size[0]; bak_lab = 0x31; varName = "DigestAlgorithmIdentifiers";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }

        bak_size = size[1] + size[0]; bak_lab = 0x30; varName = "EncapsulatedContentInfo";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        // The copy is made before stepping in, while cursor still points at this element's tag, so
        // it spans both header and content.
        eContentInfo = new byte[size[0] + size[1]];
        System.arraycopy(StampDataByte, cursor, eContentInfo, 0, size[0] + size[1]);

        bak_size = size[1];
        bak_lab = 0x06;
        varName = "eContentType";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1] + size[0]; bak_lab = (byte) 0xa0; varName = "eContent";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        // Steps into the [0] wrapper and then into this OCTET STRING, whose content is the
        // DER-encoded TSTInfo, parsed in place.
        bak_size = size[1]; bak_lab = 0x04; varName = "octet_string";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }

        bak_size = size[1]; bak_lab = 0x30; varName = "TSTInfo";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1]; bak_lab = 0x02; varName = "Version";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1] + size[0]; bak_lab = 0x06; varName = "TSAPolicyId";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1] + size[0]; bak_lab = 0x30; varName = "MessageImprint";
        ret = Parse(bak_size, bak_lab, varName, StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1]; bak_lab = 0x30; varName = "AlgorithmIdentifier";
        ret = Parse(bak_size, bak_lab, varName, StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        bak_size = size[1] + size[0]; bak_lab = 4; varName = " hash octet_string";
        ret = Parse(bak_size, bak_lab, varName, StampDataByte);
        if (ret < 0) {
            return ret;
        }
	//摘要值
        hashedMessage = new byte[size[0]];
        // Only the content bytes are kept, because the copy starts size[1] past the tag. For a
        // 20-byte digest with header 0x04 0x14, it reads bytes cursor+2 through cursor+21.
        System.arraycopy(StampDataByte, cursor + size[1], hashedMessage, 0, size[0]);
	
        bak_size = size[1] + size[0]; bak_lab = 0x02; varName = "SerialNumber";
        ret = Parse(bak_size, bak_lab, varName, StampDataByte);
        if (ret < 0) {
            return ret;
        }
        // getSerialValue reads relative to the current cursor. It must run right after the
        // SerialNumber Parse, before the next step moves cursor.
        serialNum = this.getSerialValue(size, StampDataByte);

        bak_size = size[1] + size[0]; bak_lab = 0x18; varName = "genTime";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
	//产生时间
        timeText = new byte[size[0]];
        // Copies the GeneralizedTime content as raw bytes, without its header.
        for (int i = 0; i < size[0]; i++) {
            timeText[i] = StampDataByte[cursor + size[1] + i];
        }
        
        bak_size = size[1] + size[0]; bak_lab = 0x30; varName = "accuracy";
        // accuracy and ordering are optional, so the code peeks at the tag where the next element
        // would begin. Only when the tag matches is the element parsed and the step grown to skip
        // it; otherwise bak_size carries over unchanged to the next check.
        if (cursor + bak_size < StampDataByte.length && StampDataByte[cursor + bak_size] == bak_lab) { //accuracy 可选
            ret = Parse(bak_size, bak_lab, varName,StampDataByte);
            if (ret < 0) {
                return ret;
            }
            bak_size = size[1] + size[0];
        }
        
        bak_lab = 0x01; varName = "ordering";
        if (cursor + bak_size < StampDataByte.length && StampDataByte[cursor + bak_size] == bak_lab) { //ordering 可选
            ret = Parse(bak_size, bak_lab, varName,StampDataByte);
            if (ret < 0) {
                return ret;
            }
            bak_size = size[1] + size[0];
        }
        
        // For example, with neither optional field present, bak_size is still genTime's header
        // plus content, so nonce is looked for right after genTime.
        bak_lab = 0x02; varName = "nonce";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
        
        // The SignerInfos SET is expected directly after the nonce. A TSTInfo with fields after
        // the nonce, or a SignedData with certificates before signerInfos, fails here.
        bak_size = size[1] + size[0]; bak_lab = 0x31; varName = "SignerInfors";
        ret = Parse(bak_size, bak_lab, varName,StampDataByte);
        if (ret < 0) {
            return ret;
        }
	//签名信息
        cursor += size[1];
        // Having stepped past the SET header, everything from there to the end of the array is
        // taken as SignerInfo, including any bytes that follow the SET.
        SignerInfo = new byte[StampDataByte.length - cursor];
        System.arraycopy(StampDataByte, cursor, SignerInfo, 0, StampDataByte.length - cursor);
        // At this point serialNum holds the String built by getSerialValue, so a completed walk
        // returns 0.
        if (serialNum != null) {
            return 0;
        }
        return ret;
    }

    /**
     * 获取serialNum
     */
    private String getSerialValue(int[] sizeValue, byte[] StampDataByte) {
        int i;
        // Turns the SerialNumber content bytes into a String using the platform default charset,
        // not into a number. cursor must still sit on the INTEGER tag.
        byte[] serialByte = new byte[sizeValue[0]];
        for (i = 0; i < sizeValue[0]; i++) {
            serialByte[i] = StampDataByte[cursor + sizeValue[1] + i];
        }

        String serialName = new String(serialByte);
        return serialName;
    }

    /**
     * 解析，首先分析标签与长度是否合法
     */
    private int Parse(int bak_size, byte bak_lab, String varName, byte[] StampDataByte) {
        int ret = 0;
        StringBuffer msg = new StringBuffer();			//错误信息

        // Moves cursor first. It then requires the byte there to equal bak_lab and ParseLen to
        // accept the length, and cursor is left on the tag, not after the header.
        cursor += bak_size; //游标向前走过bak_size个字节

        // A null array, or a cursor outside the array, counts as a tag failure, so the walk stops
        // with -1 rather than throwing.
        boolean inRange = StampDataByte != null && cursor >= 0 && cursor < StampDataByte.length;
        int bak_value = inRange ? (int) StampDataByte[cursor] : 0;
        if (bak_value < 0) {
            bak_value += 256;
        }

        if (!inRange || StampDataByte[cursor] != bak_lab) {
            System.out.println("read the " + varName + " lable is failure!");
            log.log("读取时间戳数据中 " + varName + " 的标签失败!");
            msg.append("读取时间戳数据中 ");
            msg.append(varName);
            msg.append(" 的标签失败!");
            this.failInfo = msg.toString();
            return -1;
        }
        // ParseLen rewrites size even when it rejects the length.
        ret = ParseLen(StampDataByte);
        if (ret != 0) {
            System.out.println("读取时间戳数据中 " + varName + " 的长度失败!");
            log.log("读取时间戳数据中 " + varName + " 的长度失败!");
            msg.append("读取时间戳数据中 ");
            msg.append(varName);
            msg.append(" 的长度失败!");
            this.failInfo = msg.toString();
            return -1;
        }
        return ret;
    }

    /**
     * 解析长度，size[0]为内容长度，size[1]为标签和长度所占的字节数
     */
    private int ParseLen(byte[] StampDataByte) {

        // Reads the length bytes after the tag at cursor and returns 0 or -1. In the short form
        // (first byte below 0x80), that byte is the length itself and the header is 2 bytes. In
        // the long form, 0x81 to 0x84 say how many length bytes follow, giving headers of 3 to 6
        // bytes; anything else, 0x80 included, is rejected.
        int flag = 0;
        int len_size = 0; //实际内容长度，要去掉标签和长度
        int head_size = 0; //标签和长度占的字节数

        if (cursor + 1 >= StampDataByte.length) {
            return -1;
        }
        int bak_value = StampDataByte[cursor + 1];
        if (bak_value < 0) {
            bak_value += 256;
        }

        if ((bak_value & 0x80) == 0) {
            len_size = bak_value;
            head_size = 2;
        } else {
            // Checks that all the long-form length bytes exist. The long cast keeps the sum from
            // overflowing int.
            if ((long) cursor + 1 + (bak_value & 0x7F) >= StampDataByte.length) {
                return -1;
            }
            int lenByte3, lenByte4;
            switch (bak_value) {
                case 0x81:
                    len_size = 256 + StampDataByte[cursor + 2];
                    head_size = 3;
                    break;
                case 0x82:
                    lenByte3 = StampDataByte[cursor + 3];
                    if (lenByte3 < 0) {
                        lenByte3 += 256;
                    }
                    // For example, the bytes 0x82 0x01 0x2C give 1 * 256 + 44 = 300, with a 4-byte
                    // header.
                    len_size = StampDataByte[cursor + 2] * 256 + lenByte3;
                    head_size = 4;
                    break;
                case 0x83:
                    lenByte3 = StampDataByte[cursor + 3];
                    if (lenByte3 < 0) {
                        lenByte3 += 256;
                    }
                    lenByte4 = StampDataByte[cursor + 4];
                    if (lenByte4 < 0) {
                        lenByte4 += 256;
                    }
                    len_size = StampDataByte[cursor + 2] * 65536 + lenByte3 * 256 + lenByte4;
                    head_size = 5;
                    break;
                case 0x84:
                    len_size = (StampDataByte[cursor + 2] & 0xFF) * 16777216 + (StampDataByte[cursor + 3] & 0xFF) * 65536 + (StampDataByte[cursor + 4] & 0xFF) * 256 + (StampDataByte[cursor + 5] & 0xFF);
                    head_size = 6;
                    break;
                default:
                    flag = -1;
                    break;
            }
        }
        // The element must fit inside the array: a tag at offset 10 with a 4-byte header and
        // length 300 needs at least 314 bytes.
        if (flag == 0 && (len_size < 0 || (long) cursor + head_size + len_size > StampDataByte.length)) {
            flag = -1;
        }
        size[0] = len_size;
        size[1] = head_size;
        return flag;
    }

    /**
     * 检查服务器响应时间戳的正确性
     */
    private int CheckTimeStampData(byte[] CheckByte) {
        // Runs only the first three steps of ParseDer plus the same status test. It returns 0 when
        // the status passes and fills none of the public fields. A null array from a failed Base64
        // decode reaches Parse and fails the first tag check.
        int ret = 0;
        int bak_size = 0;
        byte bak_lab = 0x30;
        String varName = "TimeStampResp";
        StringBuffer msg = new StringBuffer();			//错误信息

        cursor = 0; //从头检查
        ret = this.Parse(bak_size, bak_lab, varName, CheckByte);
        if (ret < 0) {
            return ret;
        }

        bak_size = size[1]; bak_lab = 0x30; varName = "PKIStatusInfo";
        ret = Parse(bak_size, bak_lab,varName,CheckByte);
        if (ret < 0) {
            return ret;
        }
     
        bak_size = size[1]; bak_lab = 0x02; varName = "Status";
        ret = Parse(bak_size, bak_lab, varName, CheckByte);
        if (ret < 0) {
            return ret;
        }
        cursor += 2;
        if (cursor >= CheckByte.length) {
            this.failInfo = "读取时间戳数据中 Status 的长度失败!";
            return -1;
        }

        // Uses the same signed status test and failure-code lookup as ParseDer, but each case
        // returns -1 directly.
        if (CheckByte[cursor] > 1) { //请求失败
            int WrongCode = cursor + 3 < CheckByte.length ? (int) CheckByte[cursor + 3] : -1;
            System.out.println(" PKIFailureInfo = " + WrongCode);
            log.log(" PKIFailureInfo = " + WrongCode);
            switch (WrongCode) {
                case 0x0: {
                    System.out.println("the data submitted has the badAlg");
                    log.log("不支持的哈希");
                    msg.append("badAlg");
                    this.failInfo = msg.toString();
                    return -1;
                }
                case 0x02: {
                    System.out.println("非法的时间戳请求");
                    log.log("非法的时间戳请求");
                    msg.append("badRequest");
                    this.failInfo = msg.toString();
                    return -1;
                }
                case 0x05: {
                    System.out.println("请求格式不正确（数据格式错误）");
                    log.log("请求格式不正确（数据格式错误）");
                    msg.append("badDataFormat");
                    this.failInfo = msg.toString();
                    return -1;
                }
                case 0x14: {
                    System.out.println("TSA可信时间源出现问题");
                    msg.append("timeNotAvailable");
                    this.failInfo = msg.toString();
                    return -1;
                }
                case 0x15: {
                    System.out.println("不支持申请消息中声明的策略");
                    log.log("不支持申请消息中声明的策略");
                    msg.append("unacceptedPolicy");
                    this.failInfo = msg.toString();
                    return -1;
                }
                case 0x16: {
                    System.out.println("申请消息中包括了不支持的扩展");
                    log.log("申请消息中包括了不支持的扩展");
                    msg.append("unacceptedExtension");
                    this.failInfo = msg.toString();
                    return -1;
                }
                case 0x17: {
                    System.out.println("申请消息中有不理解和不可用的附加信息");
                    log.log("申请消息中有不理解和不可用的附加信息");
                    msg.append("addInfoNotAvailable");
                    this.failInfo = msg.toString();
                    return -1;
                }
                case 0x25: {
                    System.out.println("TSA系统内部错误");
                    log.log("TSA系统内部错误");
                    msg.append("systemFailure");
                    this.failInfo = msg.toString();
                    return -1;
                }
                default: {
                    System.out.println("unknow Wrong Code");
                    log.log("系统错误,不可识别的错误号");
                    msg.append("systemFailure");
                    this.failInfo = msg.toString();
                    return -1;
                }
            }
        }
        return ret;
    }

    /**
     * 时间戳
     */
    public int pkiGetStamp(PKI_DATA inData, String SystemName, String TspSoapIp, String TspSoapPort, PKI_DATA outData) {
        // inData must hold the 20-byte digest. The request is Base64-encoded and sent with call
        // code 1; on success, the text in outData is Base64-decoded and only its status is
        // checked. Returns 0 when the status passes and -1 on a malformed or rejected reply.
        // Otherwise it returns Communicate's non-zero errCode and puts the returned string in
        // failInfo. Filling timeText and the other public fields takes a separate ParseTimeStamp
        // call.
        int flag = -1;
     
        byte[] TimeStampReqByte = this.TimeStampReq(inData.getValue(), SystemName); //建立byte TimeStampReq
        String TimeStampReqData = this.xmlB64Encode(TimeStampReqByte); //转换为xmlB64编码

        Communicate Comm = new Communicate(log);

        String resString = Comm.executeCall(1, TimeStampReqData, TspSoapIp, TspSoapPort, outData); //连接并返回信息

        if (Comm.errCode == 0) { //无错
            byte[] TimeStampByte = this.xmlB64Decode(outData.getValueString());
            flag = this.CheckTimeStampData(TimeStampByte);
        } else {
            flag = Comm.errCode;
            this.failInfo = resString;
        }
        return flag;
    }

    /**
     * 解析回来的数据
     */
    public int ParseTimeStamp(byte[] TempByte) {
        // Expects the raw DER bytes of a TimeStampResp, not Base64 text, and returns ParseDer's 0
        // or -1.
        int ret = 0;
        ret = ParseDer(TempByte);
        return ret;
    }

    /**
     * 获取时间
     */
    public int pkiGetTime(String TspSoapIp, String TspSoapPort, PKI_DATA outData) {
        // Sends a fixed text with call code 2, and any result is whatever executeCall places in
        // outData. Returns 0 unless errCode is non-zero; in that case it returns that code and
        // puts the reply string in failInfo.
        int flag = 0;
        String input = "获取时间";
        Communicate Comm = new Communicate(log);
        String resString = Comm.executeCall(2, input, TspSoapIp, TspSoapPort, outData);
        if (Comm.errCode != 0) { //返回错误
            flag = Comm.errCode;
            this.failInfo = resString;
        }
        return flag;
    }

    /**
     * 产生length位随机串，逐次连接随机整数，直到连接的字符串长度达到length
     */
    private String ranmath(int length) {
        // Appends the decimal form of random ints until the text reaches length, then cuts it to
        // length. For example, with 64, about seven appends of up to ten digits give roughly 70
        // characters, trimmed to 64. A new Random is created on every call.
        Random random = new Random();
        int ran_StrLen = 0;
        String ran_str = "";
        while (true) {
            if (ran_StrLen < length) {
                int IntNum = random.nextInt();
                int ran_math = Math.abs(IntNum);
                ran_str = ran_str + String.valueOf(ran_math);
                ran_StrLen = ran_str.length();
            } else {
                break;
            }
        }
        if (ran_StrLen > length) {
            ran_str = ran_str.substring(0, length);
        }
        return ran_str;
    }

    /**
     * java synchronized
     * b64decode
     */
    synchronized private byte[] xmlB64Decode(String data) {
        // Delegates to CommonOper.sunBase64Decode. On an exception it prints the message and
        // returns null. Being a non-static synchronized method, it locks on the instance.
        try {
            byte[] temp = CommonOper.sunBase64Decode(data);
            return temp;
        } catch (Exception e) {
            System.out.println("xmlB64Decode Exception " + e.getMessage());
        }
        return null;
    }

    /**
     * java synchronized
     * b64encode
     */
    synchronized private String xmlB64Encode(byte[] data) {
        // The encoding counterpart of xmlB64Decode, locking on the instance; on an exception it
        // prints the message and returns null.
        try {
            return CommonOper.sunBase64Encode(data);

        } catch (Exception e) {
            System.out.println("xmlB64Encode Exception " + e.getMessage());
        }
        return null;
    }
}
