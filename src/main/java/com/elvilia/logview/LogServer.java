package com.elvilia.logview;

import com.elvilia.logview.service.LogService;
import com.elvilia.logview.service.impl.LogServiceImpl;
import com.elvilia.logview.utils.ReadConfig;

import java.net.MalformedURLException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogServer {
	private static final Logger log = LoggerFactory.getLogger(LogServer.class);

	public static void main(String[] args) {
		PropertyConfigurator.configure("config/log4j.properties");
		ReadConfig.pramsInit();
		try {
			LogService logService = new LogServiceImpl();
			int port = ReadConfig.getIntOfDef("rmi.port", 1092);
			// The registry must exist before Naming.bind can register the service on that port.
			LocateRegistry.createRegistry(port);

			String url = "rmi://"+ReadConfig.getString("rmi.host")+":"+port+"/logService";
			// bind throws AlreadyBoundException if the name is already taken.
			Naming.bind(url, logService);
			log.info("日志服务启动成功！日志收集方式为 ："+ReadConfig.getString("log.type"));
		} catch (RemoteException e) {
			log.info("日志服务启动失败！");
			e.printStackTrace();
		} catch (MalformedURLException e) {
			log.info("日志服务启动失败！");
			e.printStackTrace();
		} catch (AlreadyBoundException e) {
			log.info("日志服务启动失败！");
			e.printStackTrace();
		}
	}
}
