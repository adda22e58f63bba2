/*
 * Payment-channel record that converts to and from a byte array with DataOutputStream: two ints,
 * three UTF strings, then the three nested records, each written as an int length followed by its
 * own bytes. setBytes must read in exactly the order getBytes writes. Failures in either direction
 * are logged and not thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PayWayDetail implements RecordBean{
	// 支付渠道ID
	public int payWayId;
	// 充值金额
	public int amount;
	// 支付渠道名称
	public String name;
	// 支付渠道描述
	public String description;
	public AmountInputData payInfo;
	// 支付额外输入信息
	public InputConstraint payExtra1;
	// 支付额外输入信息2
	public InputConstraint payExtra2;
	// 订单Token
	public String token;
	private Logger log = null;
	
	public PayWayDetail(){
		log = Logger.getLogger("PayWayDetail");
	}
	
	/**
	 * Returns null when encoding fails, for example when name, description or token is null, since
	 * writeUTF cannot write null, or when a nested record is null.
	 */
	public final byte[] getBytes() {
		byte[] b = null;
		final ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
		DataOutputStream dos;
		try {
			dos = new DataOutputStream(byteOs);
			dos.writeInt(payWayId);
			dos.writeInt(amount);
			dos.writeUTF(name);
			dos.writeUTF(description);
			dos.writeUTF(token);
			
			byte[] sub = payInfo.getBytes();
			// The length prefix lets setBytes allocate the exact buffer for each nested record.
			dos.writeInt(sub.length);
			dos.write(sub);
		
			sub = payExtra1.getBytes();
			dos.writeInt(sub.length);
			dos.write(sub);
			
			sub = payExtra2.getBytes();
			dos.writeInt(sub.length);
			dos.write(sub);
			
			b = byteOs.toByteArray();
			dos.close();
			byteOs.close();
		} catch (Exception e) {
			log.write(0, "method=encode`state=failed`err="+e.toString());
		}
		return b;
	}

	/**
	 * On failure, fields read before the error keep their new values and the rest keep their old
	 * ones.
	 */
	public final void setBytes(byte[] b) {
		try {
			final ByteArrayInputStream byteIs = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(byteIs);
			
			payWayId = dis.readInt();
			amount = dis.readInt();
			name = dis.readUTF();
			description = dis.readUTF();
			token = dis.readUTF();
			
			payInfo = new AmountInputData();
			int len = dis.readInt();
			byte[] sub = new byte[len];
			dis.read(sub);
			payInfo.setBytes(sub);
			
			payExtra1 = new InputConstraint();
			len = dis.readInt();
			sub = new byte[len];
			dis.read(sub);
			payExtra1.setBytes(sub);
			
			payExtra2 = new InputConstraint();
			len = dis.readInt();
			sub = new byte[len];
			dis.read(sub);
			payExtra2.setBytes(sub);
			
			dis.close();
			byteIs.close();
		} catch (Exception e) {
			log.write(0, "method=decode`state=failed`err="+e.toString());
		}
	}

	public final RecordBean copy() {
		PayWayDetail info = new PayWayDetail();
		info.payWayId = this.payWayId;
		info.amount = this.amount;
		info.name = this.name;
		info.description= this.description;
		info.token = this.token;
		
		// The nested records are shared with this object, not duplicated, so changing one through
		// the copy also changes the original.
		info.payInfo = this.payInfo;
		info.payExtra1 = this.payExtra1;
		info.payExtra2 = this.payExtra2;
		info.token = this.token;
		return info;
	}
}
