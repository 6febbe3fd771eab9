package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.TelephonyInfo;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Exposes the "device.gsm.umts" object. Every query delegates to one TelephonyInfo, which decides
 * the values and their formats.
 */
public class MOMLGsmUmtsDevice extends BaseObject {
	public static final String CLASS_NAME = MOMLGsmUmtsDevice.class.getName();
	@Override
	public String getDefaultName() {
		return "device.gsm.umts";
	}

	public static ObjectApiInfo objApiInfo;
	/**
	 * simState and dataState have API docs but are not registered in this table.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo (
					"device.gsm.umts", "1.1.0.dev", "1.1.0", "",
					MOMLGsmUmtsDevice.class.getSuperclass());
			objApiInfo.registerMethod("simName", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("simCountry", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("simOperator", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("simSN", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("subscriberId", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("networkName", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("networkCountry", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("networkOperator", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("networkRoaming", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("networkType", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("phoneType", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("mailTag", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("mailNumber", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("callState", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("lineOneNumber", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("deviceId", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("softwareVersion", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("dataActivity", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("iccCard", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("gsmCellId", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("gsmAreaCode", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}

	private TelephonyInfo telephony;

	public MOMLGsmUmtsDevice(MOMLContext momlContext) {
		super(momlContext);
		// One TelephonyInfo per device object, built from the same context and kept for the
		// object's lifetime.
		telephony = new TelephonyInfo(momlContext);
	}

	/**
	 * @moml.api
	 * param(simName, s,string, , , sim 통신사 이름)
	 * ret(s,string, , )
	 * sample(
	 *   userinfo.set('simName', gsmUmts().simName());
	 * )
	 */
	public String simName() {
		return telephony.getSimOperatorName();
	}
	
	/**
	 * @moml.api
	 * param(simCountry, s,string, , , sim 국가)
	 * ret(s,string, , )
	 * sample(
	 *   userinfo.set('simCountry', gsmUmts().simCountry());
	 * )
	 */
	public String simCountry() {
		return telephony.getSimCountryIso();
	}

	/**
	 * @moml.api
	 * param(simOperator, s,string, , , sim 통신사 번호)
	 * ret(s,string, , )
	 * sample(
	 *   userinfo.set('simOperator', gsmUmts().simOperator());
	 * )
	 */
	public String simOperator() {
		return telephony.getSimOperator();
	}

	/**
	 * @moml.api
	 * param(simSN, s,string, , , sim 일련번호)
	 * ret(s,string, , )
	 * sample(
	 *   userinfo.set('simSN', gsmUmts().simSN());
	 * )
	 */
	public String simSN() {
		return telephony.getSimSerialNumber();
	}

	/**
	 * @moml.api
	 * param(simState, s,string, , , sim 상태)
	 * ret(s,string, , )
	 * sample(
	 *   userinfo.set('simState', gsmUmts().simState());
	 * )
	 * UNKNOWN=SIM 카드 상태 알 수 없음
	 * ABSENT=SIM카드 없음
	 * PIN_REQUIRED=SIM카드에서 PIN 필요한 상태
	 * PUK_REQUIRED=SIM카드에서 PUK 필요한 상태
	 * NETWORK_LOCKED=네트워크 잠금
	 * READY=사용할 수 있는 SIM 카드(정상)
	 */
	public String simState() {
		return telephony.getSimState();
	}
	
	/**
	 * @moml.api
	 * param(subscriberId, sc,string, , , 가입자 아이디)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('subscriberId', gsmUmts().subscriberId());
	 * )
	 */
	public String subscriberId() {
		return telephony.getSubscriberId();
	}

	/**
	 * @moml.api
	 * param(networkName, sc,string, , , 네트워크 이름)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('networkName', gsmUmts().networkName());
	 * )
	 */
	public String networkName() {
		return telephony.getNetworkOperatorName();
	}

	/**
	 * @moml.api
	 * param(networkCountry, sc,string, , , 네트워크 icc등록된 해당 국가)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('networkCountry', gsmUmts().networkCountry());
	 * )
	 */
	public String networkCountry() {
		return telephony.getNetworkCountryIso();
	}

	/**
	 * @moml.api
	 * param(networkOperator, sc,string, , , 네트워크 통신사 번호)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('networkOperator', gsmUmts().networkOperator());
	 * )
	 */
	public String networkOperator() {
		return telephony.getNetworkOperator();
	}

	/**
	 * @moml.api
	 * param(networkRoaming, sc,string, , , 네트워크 로밍여부)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('networkRoaming', gsmUmts().networkRoaming());
	 * )
	 */
	public String networkRoaming() {
		// Returned as a string, not a boolean, matching the string type in the API doc.
		return telephony.isNetworkRoaming();
	}
	
	/**
	 * @moml.api
	 * param(networkType, sc,string, , , 현재 접속한 네트워크 종류)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('networkType', gsmUmts().networkType());
	 * )
	 * :: 'UNKNOWN', 'GPRS', 'EDGE', 'UMTS', 'CDMA', 'EVDO_0', 'EVDO_A', '1xRTT', 'HSDPA', 'HSUPA', 'HSPA', 'IDEN', 'EVDO_B', 'LTE', 'EHRPD', 'HSPAP'
	 */
	public String networkType() {
		return telephony.getNetworkType();
	}

	/**
	 * @moml.api
	 * param(phoneType, sc,string, , , 폰 유형)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('phoneType', gsmUmts().phoneType());
	 * )
	 */
	public String phoneType() {
		return telephony.getPhoneType();
	}

	/**
	 * @moml.api
	 * param(mailTag, sc,string, , , 메일 태그)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('mailTag', gsmUmts().mailTag());
	 * )
	 */
	public String mailTag() {
		return telephony.getVoiceMailAlphaTag();
	}

	/**
	 * @moml.api
	 * param(mailNumber, sc,string, , , 메일 번호)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('mailNumber', gsmUmts().mailNumber());
	 * )
	 */
	public String mailNumber() {
		return telephony.getVoiceMailNumber();
	}

	/**
	 * @moml.api
	 * param(callState, sc,string, , , 현재 호출상태)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('callState', gsmUmts().callState());
	 * )
	 * IDLE=대기상태,
	 * RINGING=전화가 걸려와서 벨이 울리는 상태(예, 통화중),
	 * OFFHOOK=전화를 거는 중의 상태
	 */
	public String callState() {
		return telephony.getCallState();
	}

	/**
	 * @moml.api
	 * param(lineOneNumber, sc,string, , , line1 번호)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('lineOneNumber', gsmUmts().lineOneNumber());
	 * )
	 */
	public String lineOneNumber() {
		return telephony.getLine1Number();
	}

	/**
	 * @moml.api
	 * param(deviceId, sc,string, , , 디바이스 아이디)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('deviceId', gsmUmts().deviceId());
	 * )
	 */
	public String deviceId() {
		return telephony.getDeviceId();
	}

	/**
	 * @moml.api
	 * param(softwareVersion, sc,string, , , 소프트웨어 버젼)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('softwareVersion', gsmUmts().softwareVersion());
	 * )
	 */
	public String softwareVersion() {
		return telephony.getDeviceSoftwareVersion();
	}

	/**
	 * @moml.api
	 * param(dataActivity, sc,string, , , activity)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('dataActivity', gsmUmts().dataActivity());
	 * )
	 * NONE=현재 네트워크에 대해 데이터가 송수신되지 않은 상태
	 * IN=현재 네트워크에서 송신됨
	 * OUT=현재 네트워크를 통해 송신됨
	 * INOUT=현재 네트워크를 통해 데이터 전송 및 수신이 되고있습니다
	 * DORMANT=현재 데이터가 연결되어 있지만 활동이 시작하기를 기다리고있는 상태
	 */
	public String dataActivity() {
		return telephony.getDataActivity();
	}

	/**
	 * @moml.api
	 * param(dataState, sc,string, , , 현재 데이터 연결 상태)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('dataState', gsmUmts().dataState());
	 * )
	 * disconnected=현재 휴대폰 데이터 연결이 종료되었습니다.
	 * connected=현재 모바일 데이터 연결이 가능합니다.
	 * suspended=데이터가 연결되어 일시 중단 한 상태
	 * connecting=현재 모바일 데이터 연결이 가능
	 */
	public String dataState() {
		return telephony.getDataState();
	}

	/**
	 * @moml.api
	 * param(iccCard, sc,string, , , icc card)
	 * ret(sc,string, , )
	 * sample(
	 *   userinfo.set('iccCard', gsmUmts().iccCard());
	 * )
	 */
	public String iccCard() {
		// Like networkRoaming, the presence of an ICC card is returned as a string.
		return telephony.hasIccCard();
	}

	/**
	 * @moml.api
	 * param(gsmCellId, sc,integer, , , gsm cell id)
	 * ret(sc,integer, , )
	 * sample(
	 *   userinfo.set('gsmCellId', gsmUmts().gsmCellId());
	 * )
	 */
	public int gsmCellId() {
		// Cell ID and area code are returned as ints, unlike the string queries, matching the
		// integer type in their API docs.
		return telephony.getCid();
	}

	/**
	 * @moml.api
	 * param(gsmAreaCode, sc,integer, , , gsm area code)
	 * ret(sc,integer, , )
	 * sample(
	 *   userinfo.set('gsmAreaCode', gsmUmts().gsmAreaCode());
	 * )
	 */
	public int gsmAreaCode() {
		return telephony.getLac();
	}
}
