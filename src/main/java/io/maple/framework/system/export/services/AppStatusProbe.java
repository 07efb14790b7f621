/*
 * Liveness probe exposed as an integration API. invoke never reads the request and always returns
 * a success response with a fixed message, so any reply shows that the application and its
 * exporter path are running.
 */
package io.maple.framework.system.export.services;

import com.tripnx.framework.component.rpc.api.annotation.IntegrationApi;
import com.tripnx.framework.component.rpc.api.exception.InvokeExporterServiceException;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporter;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterRequest;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterResponse;

import io.maple.framework.core.integration.base.KitBaseServiceExporter;

/**
 * 应用程序探针,用于检测服务是否可用
 */
@IntegrationApi
public class AppStatusProbe extends KitBaseServiceExporter implements ServiceExporter {
    @Override
    protected ServiceExporterResponse invoke(ServiceExporterRequest request) throws InvokeExporterServiceException {
        return responseSuccess("应用程序探针返回成功");
    }
}
