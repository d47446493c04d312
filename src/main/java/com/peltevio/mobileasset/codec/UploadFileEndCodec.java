/*
 * Builds the SOAP body that reports an IPSync upload as ended, and reads the reply into an
 * UploadFileEndResponse. encode wraps the connection token and the request's IPSyncOperation
 * fields between getSoapStart and getSoapEnd from RunCommandCodec. Parsing runs through the SAX
 * callbacks: startElement creates the response and a fresh operation as their elements open.
 * endElement attaches that operation to the response when the result element closes, and
 * getResponse hands back what was built.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.model.IPSyncOperation;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.UploadFileEndRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.UploadFileEndResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UploadFileEndCodec extends RunCommandCodec 
{
    private static final String TAG_IPSYNC_UPLOAD_FILE_END_START = "<tns:IPSyncUploadFileEnded>";
    private static final String TAG_IPSYNC_UPLOAD_FILE_END_END   = "</tns:IPSyncUploadFileEnded>";    

    public UploadFileEndCodec() 
    {
        super();
    }
    
    @Override
    public String encode(BaseRequest request) 
    {
        // Stays empty when request is null, so a null request yields an empty body rather than an
        // exception.
        String soapBody = "";
        
        // Stored in the inherited field even when null, replacing any earlier request.
        this.request = request;
        
        // If we have been handed a request to encode ..
        
        if (request != null)
        {
            // Any other BaseRequest subtype makes this cast throw ClassCastException.
            UploadFileEndRequest uploadFileEndRequest = (UploadFileEndRequest) request;
            
            // Cache the operation for easy access ..
            
            IPSyncOperation operation = uploadFileEndRequest.getOperation();
            
            // The local operation above shadows the inherited operation field that the parse
            // callbacks fill.
            StringBuilder builder = new StringBuilder();
            
            builder.append(getSoapStart());
            builder.append(TAG_IPSYNC_UPLOAD_FILE_END_START);
            builder.append("<tns:sToken>");
            builder.append(uploadFileEndRequest.getConnectionToken());
            builder.append("</tns:sToken>");
            builder.append("<tns:op>");
            
            // Values go in through their toString form, so a null getter result becomes the text
            // null inside its element.
            builder.append("<ccn2:Command>").append(operation.getCommand()).append("</ccn2:Command>");
            builder.append("<ccn2:DataTransferDirection>").append(operation.getDataTransferDirection()).append("</ccn2:DataTransferDirection>");
            builder.append("<ccn2:DeviceFileName>").append(operation.getDeviceFileName()).append("</ccn2:DeviceFileName>");
            // ErrorList is always sent empty, whatever the operation holds.
            builder.append("<ccn2:ErrorList/>");
            builder.append("<ccn2:DeviceFileSize>").append(operation.getDeviceFileSize()).append("</ccn2:DeviceFileSize>");
            builder.append("<ccn2:InCommandBytes>").append(operation.getInCommandBytes()).append("</ccn2:InCommandBytes>");
            builder.append("<ccn2:OperationId>").append(operation.getOperationId()).append("</ccn2:OperationId>");
            builder.append("<ccn2:OperationName>").append(operation.getOperationName()).append("</ccn2:OperationName>");
            builder.append("<ccn2:OperationStatus>").append(operation.getOperationStatus()).append("</ccn2:OperationStatus>");
            builder.append("<ccn2:OutCommandBytes>").append(operation.getOutCommandBytes()).append("</ccn2:OutCommandBytes>");
            builder.append("<ccn2:ProgressPercent>").append(operation.getProgressPercent()).append("</ccn2:ProgressPercent>");
            builder.append("<ccn2:ServiceFileMD5>").append(operation.getServiceFileMD5()).append("</ccn2:ServiceFileMD5>");
            builder.append("<ccn2:ServiceFileName>").append(operation.getServiceFileName()).append("</ccn2:ServiceFileName>");
            builder.append("<ccn2:ServiceFileSize>").append(operation.getServiceFileSize()).append("</ccn2:ServiceFileSize>");
            
            builder.append("</tns:op>");            
            builder.append(TAG_IPSYNC_UPLOAD_FILE_END_END);
            builder.append(getSoapEnd());
            
            soapBody = builder.toString();
        }
        
        return soapBody;        
    }

    @Override
    public BaseResponse getResponse() 
    {
        // Returns the inherited field, which startElement sets to a new UploadFileEndResponse only
        // once a parse meets IPSyncUploadFileEndedResponse.
        return response;
    }

    @Override
    public void startElement(String nameSpaceUri, String baseName, String qualifiedName, Attributes attributes) throws SAXException 
    {
        if (baseName.equals("IPSyncUploadFileEndedResponse"))
        {
            // A new response is created each time this element opens, dropping one left from an
            // earlier parse.
            response = new UploadFileEndResponse();
        }
        else if (baseName.equals("IPSyncUploadFileEndedResult"))
        {
            // Fresh operation for this result, set on the inherited field before the base class
            // handles the same element.
            operation = new IPSyncOperation();
        }
        
        super.startElement(nameSpaceUri, baseName, qualifiedName, attributes);
    }

    @Override
    public void endElement(String nameSpaceUri, String formattedName, String baseName) throws SAXException 
    {
        // The second parameter, named formattedName here, is the one compared. The cast and
        // setOperation rely on IPSyncUploadFileEndedResponse having opened earlier in the same
        // document.
        if (formattedName.equals("IPSyncUploadFileEndedResult"))
        {
            UploadFileEndResponse freamsResponse = (UploadFileEndResponse) response;
            
            freamsResponse.setOperation(operation);
        }
        
        super.endElement(nameSpaceUri, formattedName, baseName);
    }    
}
