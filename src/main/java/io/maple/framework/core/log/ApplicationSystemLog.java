/*
 * Request log record holding user, IP, URI, message and time; Lombok generates accessors, a
 * builder and an all-args constructor.
 */
package io.maple.framework.core.log;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Builder
@Data
public class ApplicationSystemLog {

    private String operateUserName;

    private String operateIp;

    private String operateUri;

    private String message;

    private Date gmtCreate;
}
