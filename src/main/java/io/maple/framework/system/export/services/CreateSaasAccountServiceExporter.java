/*
 * Integration endpoint that creates a SaaS account. It reads saasId, enterpriseName, username,
 * password, name and roleIds as strings from the request body, builds a SaasAccountInfo from them
 * and passes it to SystemUserService.createSaasAccount.
 */
package io.maple.framework.system.export.services;

import cn.hutool.core.map.MapProxy;

import com.tripnx.framework.component.rpc.api.annotation.IntegrationApi;
import com.tripnx.framework.component.rpc.api.exception.InvokeExporterServiceException;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporter;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterRequest;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterResponse;

import io.maple.framework.core.integration.base.KitBaseServiceExporter;
import io.maple.framework.system.entity.SaasAccountInfo;
import io.maple.framework.system.service.SystemUserService;

import org.springframework.beans.factory.annotation.Autowired;

@IntegrationApi
public class CreateSaasAccountServiceExporter extends KitBaseServiceExporter implements ServiceExporter {

    @Autowired
    private SystemUserService systemUserService;

    @Override
    protected ServiceExporterResponse invoke(ServiceExporterRequest request) throws InvokeExporterServiceException {
        MapProxy params = request.getProxyBody();
        String saasId = params.getStr("saasId");
        // A key missing from the body becomes a null field, and nothing here checks the values
        // before the service call. roleIds is passed on as a single string.
        SaasAccountInfo saasAccountInfo = SaasAccountInfo.builder().saasId(saasId).enterpriseName(params.getStr("enterpriseName")).username(params.getStr("username")).password(params.getStr("password")).name(params.getStr("name")).roleIds(params.getStr("roleIds")).build();
        systemUserService.createSaasAccount(saasAccountInfo);
        // Replies with the saasId taken from the request, not with anything the service returns.
        // If createSaasAccount throws, no success response is sent.
        return responseSuccess(saasId);
    }

}
